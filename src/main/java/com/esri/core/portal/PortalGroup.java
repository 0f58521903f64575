/*
 * Holds a portal group's descriptive fields, read from JSON by fromJson, plus admin and user lists
 * that only fetchAndUpdateMembership fills. Each instance is tied to the Portal it was parsed for:
 * the portal supplies the sharing URL and credentials for membership and thumbnail requests, and
 * tells fromJson how to read the access value. Thumbnails are downloaded from the group's info
 * path under the sharing URL, either blocking or through the download executor with a listener.
 * equals and hashCode cover every field, including the portal and the membership lists.
 */
package com.esri.core.portal;

import com.esri.core.internal.tasks.portal.GroupMembershipResult;
import com.esri.core.internal.tasks.portal.PortalSearchRequest;
import com.esri.core.internal.tasks.portal.GroupMembershipTask;
import com.esri.core.internal.tasks.portal.ThumbnailTask;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ThumbnailCallback;

public class PortalGroup
{
  /**
   * Part of the thumbnail URL and the membership request; when null or empty, no membership
   * request is made.
   */
  String groupId;
  String title;
  String owner;
  String description;
  String snippet;
  /**
   * Null when the JSON has no tags field.
   */
  List<String> tags;
  /**
   * The text "null" in any letter case counts as no thumbnail, like null or blank.
   */
  String thumbnailFileName;
  long created;
  long modified;
  boolean invitationOnly;
  /**
   * Null when the access text matches no known level.
   */
  PortalAccess access;
  /**
   * Both membership lists stay null until fetchAndUpdateMembership receives a result.
   */
  List<String> admins;
  List<String> users;
  /**
   * Fixed at construction and used for every network call this group makes.
   */
  final Portal portal;

  private PortalGroup(Portal portal)
  {
    this.portal = portal;
  }

  /**
   * Returns false with no request when groupId is null or empty; returns true once the task has
   * run, even if it gave null, in which case the old lists remain.
   */
  public boolean fetchAndUpdateMembership()
    throws IOException
  {
    boolean fetched = false;
    if ((this.groupId != null) && (!"".equals(this.groupId)))
    {
      PortalSearchRequest request = new PortalSearchRequest(this.portal);
      // findSharingUrl may itself run the sharing URL probe before this request.
      GroupMembershipTask task = new GroupMembershipTask(request, this.portal.findSharingUrl(), this.groupId, this.portal.credentials);
      GroupMembershipResult membership = task.execute();
      if (membership != null)
      {
        this.admins = membership.getAdmins();
        this.users = membership.getUsers();
      }
      fetched = true;
    }
    return fetched;
  }

  @Deprecated
  public void fetchThumbnail(PortalListener<byte[]> listener)
  {
    // With no thumbnail, the listener gets null at once on the calling thread; otherwise the
    // download runs on TaskExecutors.downloadExecutor and ThumbnailCallback delivers the bytes.
    if ((this.thumbnailFileName == null) || (this.thumbnailFileName.trim().length() == 0) || ("null".equalsIgnoreCase(this.thumbnailFileName)))
    {
      listener.onCallback(null);
      return;
    }
    ThumbnailTask task = new ThumbnailTask(infoUrl(), this.portal.credentials, new ThumbnailCallback(this, listener));
    TaskExecutors.downloadExecutor.submit(task);
  }

  public byte[] fetchThumbnail()
  {
    // Blocking variant: null for a missing thumbnail, otherwise whatever ThumbnailTask.execute
    // returns.
    if ((this.thumbnailFileName == null) || (this.thumbnailFileName.trim().length() == 0) || ("null".equalsIgnoreCase(this.thumbnailFileName)))
      return null;
    ThumbnailTask task = new ThumbnailTask(infoUrl(), this.portal.credentials);
    return task.execute();
  }

  private final String infoUrl()
  {
    // E.g. group g1 with thumbnail t.png gives the sharing URL followed by
    // /community/groups/g1/info/t.png.
    return this.portal.findSharingUrl() + "/community/groups/" + this.groupId + "/info/" + this.thumbnailFileName;
  }

  /**
   * Returns null unless at an object start. portal both owns the group and decides how access
   * values are read.
   */
  public static PortalGroup fromJson(JsonParser parser, Portal portal)
    throws IOException
  {
    if (!JsonSupport.isObjectStart(parser))
      return null;
    PortalGroup group = new PortalGroup(portal);
    // The feature stays enabled on the caller's parser after return.
    parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      // Each pass reads a field name and advances to its value; unknown fields are consumed whole
      // by skipChildren.
      String name = parser.getCurrentName();
      parser.nextToken();
      if (name.equals("id"))
        group.groupId = parser.getText();
      else if (name.equals("title"))
        group.title = parser.getText();
      else if (name.equals("owner"))
        group.owner = parser.getText();
      else if (name.equals("description"))
        group.description = parser.getText();
      else if (name.equals("snippet"))
        group.snippet = parser.getText();
      else if (name.equals("tags"))
      {
        // Array elements are added as text in order until END_ARRAY; an empty array gives an empty
        // list.
        group.tags = new ArrayList<String>();
        while (parser.nextToken() != JsonToken.END_ARRAY)
        {
          String tag = parser.getText();
          group.tags.add(tag);
        }
      }
      else if (name.equals("thumbnail"))
      {
        group.thumbnailFileName = parser.getText();
      }
      else if (name.equals("created"))
      {
        group.created = parser.getLongValue();
      }
      else if (name.equals("modified"))
      {
        group.modified = parser.getLongValue();
      }
      else if (name.equals("access"))
      {
        // Asking isPreVersion162 can trigger the sharing URL probe, a network request, in the
        // middle of parsing.
        group.access = PortalAccess.fromValue(parser.getText(), portal.isPreVersion162());
      }
      else if (name.equals("isInvitationOnly"))
      {
        group.invitationOnly = parser.getBooleanValue();
      }
      else
      {
        parser.skipChildren();
      }
    }
    return group;
  }

  public Portal getPortal()
  {
    return this.portal;
  }

  public String getGroupId()
  {
    return this.groupId;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getOwner()
  {
    return this.owner;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getSnippet()
  {
    return this.snippet;
  }

  public List<String> getTags()
  {
    return this.tags;
  }

  public String getThumbnailFileName()
  {
    return this.thumbnailFileName;
  }

  public long getCreated()
  {
    return this.created;
  }

  public long getModified()
  {
    return this.modified;
  }

  public boolean isInvitationOnly()
  {
    return this.invitationOnly;
  }

  public PortalAccess getAccess()
  {
    return this.access;
  }

  public List<String> getUsers()
  {
    return this.users;
  }

  public List<String> getAdmins()
  {
    return this.admins;
  }

  @Override
  public int hashCode()
  {
    int result = 1;
    result = 31 * result + (this.access == null ? 0 : this.access.hashCode());
    result = 31 * result + (this.admins == null ? 0 : this.admins.hashCode());
    // Long fields are folded as in PortalFolder, with the high and low 32 bits XORed.
    result = 31 * result + (int)(this.created ^ this.created >>> 32);
    result = 31 * result + (this.description == null ? 0 : this.description.hashCode());
    result = 31 * result + (this.groupId == null ? 0 : this.groupId.hashCode());
    // Uses the same constants as Boolean.hashCode.
    result = 31 * result + (this.invitationOnly ? 1231 : 1237);
    result = 31 * result + (int)(this.modified ^ this.modified >>> 32);
    result = 31 * result + (this.owner == null ? 0 : this.owner.hashCode());
    // Portal does not override hashCode, so this contributes the portal's identity hash.
    result = 31 * result + (this.portal == null ? 0 : this.portal.hashCode());
    result = 31 * result + (this.snippet == null ? 0 : this.snippet.hashCode());
    result = 31 * result + (this.tags == null ? 0 : this.tags.hashCode());
    result = 31 * result + (this.thumbnailFileName == null ? 0 : this.thumbnailFileName.hashCode());
    result = 31 * result + (this.title == null ? 0 : this.title.hashCode());
    result = 31 * result + (this.users == null ? 0 : this.users.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof PortalGroup))
      return false;
    PortalGroup other = (PortalGroup)obj;
    // Enum constants are singletons, so reference comparison is exact and handles null.
    if (this.access != other.access)
      return false;
    // Membership lists take part in equality, so fetching membership can make a group unequal to
    // one parsed from the same JSON.
    if (this.admins == null)
    {
      if (other.admins != null)
        return false;
    }
    else if (!this.admins.equals(other.admins))
      return false;
    if (this.created != other.created)
      return false;
    if (this.description == null)
    {
      if (other.description != null)
        return false;
    }
    else if (!this.description.equals(other.description))
      return false;
    if (this.groupId == null)
    {
      if (other.groupId != null)
        return false;
    }
    else if (!this.groupId.equals(other.groupId))
      return false;
    if (this.invitationOnly != other.invitationOnly)
      return false;
    if (this.modified != other.modified)
      return false;
    if (this.owner == null)
    {
      if (other.owner != null)
        return false;
    }
    else if (!this.owner.equals(other.owner))
      return false;
    // Portal does not override equals, so equal groups must belong to the same Portal instance.
    if (this.portal == null)
    {
      if (other.portal != null)
        return false;
    }
    else if (!this.portal.equals(other.portal))
      return false;
    if (this.snippet == null)
    {
      if (other.snippet != null)
        return false;
    }
    else if (!this.snippet.equals(other.snippet))
      return false;
    if (this.tags == null)
    {
      if (other.tags != null)
        return false;
    }
    else if (!this.tags.equals(other.tags))
      return false;
    if (this.thumbnailFileName == null)
    {
      if (other.thumbnailFileName != null)
        return false;
    }
    else if (!this.thumbnailFileName.equals(other.thumbnailFileName))
      return false;
    if (this.title == null)
    {
      if (other.title != null)
        return false;
    }
    else if (!this.title.equals(other.title))
      return false;
    if (this.users == null)
    {
      if (other.users != null)
        return false;
    }
    else if (!this.users.equals(other.users))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    // Leaves out the portal, so printing a group does not print its Portal.
    return "PortalGroup [groupId=" + this.groupId + ", title=" + this.title + ", owner=" + this.owner + ", description=" + this.description + ", snippet=" + this.snippet + ", tags=" + this.tags + ", thumbnail=" + this.thumbnailFileName + ", created=" + this.created + ", modified=" + this.modified + ", access=" + this.access + ", isInvitationOnly=" + this.invitationOnly + ", users=" + this.users + ", admins=" + this.admins + "]";
  }
}
