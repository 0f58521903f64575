/*
 * Holds a catalog user's profile, filled by fromJson from one JSON object, with plain getters.
 * fromJson also builds a Group for each entry of the groups array and keeps the catalog for the
 * lazy thumbnail fetch. getDefaultGroup picks the group whose id matches defaultGroupId on first
 * use and caches it. compare orders users by creation date.
 */
package com.esri.core.internal.catalog;

import com.esri.core.internal.io.handler.RetryingRequestExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ItemTypeFilter;

public class User implements PageableResultType
{
  private String userName;
  private String fullName;
  private String preferredView;
  /**
   * Split from one comma-separated string, not read from a JSON array.
   */
  private List<String> clientApps;
  /**
   * Resolved lazily from groups by getDefaultGroup; fromJson never sets it.
   */
  private Group defaultGroup;
  private String description;
  private String email;
  private String privacy;
  private String organization;
  private Date created;
  /**
   * Appended to, not replaced, when a groups field is parsed again on the same instance.
   */
  private List<Group> groups;
  private Catalog catalog;
  private String defaultGroupId;
  private long storageUsage;
  private long storageQuota;
  private String thumbnailName;
  /**
   * Cache for getThumbnail; stays null until a fetch succeeds.
   */
  private byte[] thumbnailData;
  private Date modified;
  private List<String> tags;
  
  protected User()
  {
  }

  public String getUserName()
  {
    return userName;
  }

  public String getFullName()
  {
    return fullName;
  }

  public String getPreferredView()
  {
    return preferredView;
  }

  public List<String> getClientApps()
  {
    return clientApps;
  }

  /**
   * Scans groups for an id equal to defaultGroupId, and with several matches the last wins. The
   * result is cached only when found, so a miss is searched again on the next call. When
   * defaultGroupId is null no group matches and null is returned.
   */
  public Group getDefaultGroup()
  {
    if(defaultGroup==null && groups!=null && groups.size()>0)
    {
      for (Group g : groups)
      {
        if (g.getId().equals(defaultGroupId))
        {
          defaultGroup = g;
        }
      }
    }
    return defaultGroup;
  }

  public String getDescription()
  {
    return description;
  }

  public String getEmail()
  {
    return email;
  }

  public String getPrivacy()
  {
    return privacy;
  }

  public String getOrganization()
  {
    return organization;
  }

  public Date getCreated()
  {
    return created;
  }

  public List<Group> getGroups()
  {
    return groups;
  }

  public List<String> getTags()
  {
    return tags;
  }

  public long getStorageUsage()
  {
    return storageUsage;
  }

  public long getStorageQuota()
  {
    return storageQuota;
  }

  /**
   * Same lazy cache as for items, from catalog URL + "/community/users/" + userName + "/info/" +
   * thumbnailName. Only the token parameter is sent, not the catalog's credentials. Exceptions are
   * printed and null is returned, so the next call tries again.
   */
  public byte[] getThumbnail()
  {
    try
    {
      if (this.thumbnailData==null)
      {
        String thumbnailUrl = catalog.getUrl()+"/community/users/"+userName+"/info/"+thumbnailName;
        HashMap<String,String> creds = new HashMap<String,String>();
        if (catalog.getUserToken()!=null)
        {
          creds = new HashMap<String,String>();
          creds.put("token", catalog.getUserToken());
        }
        thumbnailData = RetryingRequestExecutor.fetchBytes(thumbnailUrl, creds);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return thumbnailData;
  }

  public Date getModifiedDate()
  {
    return modified;
  }

  /**
   * The parser must be on the user's START_OBJECT and ends on the matching END_OBJECT unless an
   * exception stops the loop early. Any exception is printed and swallowed, keeping the fields
   * read so far. The result is always true, so filter has no effect here.
   */
  @Override
  public boolean fromJson(JsonParser jParser, ItemTypeFilter filter, Catalog catalog)
  {
    this.catalog = catalog;
    try
    {
      while (jParser.nextToken() != JsonToken.END_OBJECT)
      {
        String fieldname = jParser.getCurrentName();
        jParser.nextToken();
        if(fieldname.equals("username"))
        {
          this.userName = jParser.getText();
        }
        else if (fieldname.equals("fullName"))
        {
          this.fullName = jParser.getText();
        }
        else if (fieldname.equals("preferredView"))
        {
          this.preferredView = jParser.getText();
        }
        else if (fieldname.equals("clientApps"))
        {
          String clientAppStr = jParser.getText();
          clientApps = new ArrayList<String>();          
          // StringTokenizer drops empty tokens: "a,,b" gives [a, b], and an empty string gives an
          // empty list.
          StringTokenizer st = new StringTokenizer(clientAppStr, ",");
          while(st.hasMoreTokens())
          {
            clientApps.add(st.nextToken());
          }
        }
        else if (fieldname.equals("defaultGroupId"))
        {
          this.defaultGroupId = jParser.getText();
        }
        else if (fieldname.equals("description"))
        {
          this.description = jParser.getText();
        }                
        else if (fieldname.equals("email"))
        {
          this.email = jParser.getText();
        }
        else if (fieldname.equals("privacy"))
        {
          this.privacy = jParser.getText();
        }
        else if (fieldname.equals("storageUsage"))
        {
          this.storageUsage = jParser.getLongValue();
        }
        else if (fieldname.equals("storageQuota"))
        {
          this.storageQuota = jParser.getLongValue();
        }
        else if (fieldname.equals("organization"))
        {
          this.organization = jParser.getText();
        }
        else if (fieldname.equals("tags"))
        {
          tags = new ArrayList<String>();
          while(jParser.nextToken() != JsonToken.END_ARRAY)
          {
            tags.add(jParser.getText());
          }
        }
        else if (fieldname.equals("thumbnail"))
        {
          this.thumbnailName = jParser.getText();
        }
        else if (fieldname.equals("created"))
        {
          // Read only as a number of milliseconds since the epoch; unlike in Item, a string value
          // throws here and ends the parse through the catch below.
          this.created = new Date(jParser.getLongValue());
        }
        else if (fieldname.equals("modified"))
        {
          this.modified = new Date(jParser.getLongValue());
        }
        else if (fieldname.equals("groups"))
        {
          if(this.groups==null)
          {
            this.groups = new ArrayList<Group>();
          }
          // Each array entry is an object read by Group.fromJson with no filter, then passed to
          // testAndSetOwner with this user before it is added.
          while (jParser.nextToken() != JsonToken.END_ARRAY)
          {
            Group g = new Group();
            g.fromJson(jParser, null, this.catalog);
            g.testAndSetOwner(this);
            this.groups.add(g);
          }
        }
        else
        {
          // Unknown fields are logged to stderr and their nested content is skipped, keeping the
          // loop on field names.
          System.err.println("Skipping "+fieldname);
          jParser.skipChildren();
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Orders by creation date, -1 for the earlier user. Both users need a non-null created date, and
   * the argument must be a User or the cast throws ClassCastException.
   */
  @Override
  public <T extends PageableResultType> int compare(T user)
  {
    return created.before(((User)user).created)? -1: created.after(((User)user).created)?1: 0;
  }
}
