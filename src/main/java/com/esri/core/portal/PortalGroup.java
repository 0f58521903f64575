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

/**
 * Group metadata bound to the portal it was read from. admins and users stay null until
 * fetchAndUpdateMembership gets a result.
 */
public class PortalGroup
{
  String groupId;
  String title;
  String owner;
  String description;
  String snippet;
  List<String> tags;
  String thumbnailFileName;
  long created;
  long modified;
  boolean invitationOnly;
  PortalAccess access;
  List<String> admins;
  List<String> users;
  final Portal portal;

  private PortalGroup(Portal paramPortal)
  {
    this.portal = paramPortal;
  }

  /**
   * Returns false without any request when groupId is null or empty. Returns true once the request
   * completes, even when it yields no result; in that case admins and users keep their previous
   * values.
   */
  public boolean fetchAndUpdateMembership()
    throws IOException
  {
    boolean bool = false;
    if ((this.groupId != null) && (!"".equals(this.groupId)))
    {
      PortalSearchRequest localPortalSearchRequest = new PortalSearchRequest(this.portal);
      GroupMembershipTask localGroupMembershipTask = new GroupMembershipTask(localPortalSearchRequest, this.portal.findSharingUrl(), this.groupId, this.portal.credentials);
      GroupMembershipResult localObject = localGroupMembershipTask.execute();
      if (localObject != null)
      {
        this.admins = localObject.getAdmins();
        this.users = localObject.getUsers();
      }
      bool = true;
    }
    return bool;
  }

  /**
   * Asynchronous fetch on the download executor. A missing, blank or literal "null" file name
   * calls back with null straight away on the calling thread.
   */
  @Deprecated
  public void fetchThumbnail(PortalListener<byte[]> paramPortalListener)
  {
    // The literal text "null", in any case, counts as no thumbnail, the same as null or blank.
    if ((this.thumbnailFileName == null) || (this.thumbnailFileName.trim().length() == 0) || ("null".equalsIgnoreCase(this.thumbnailFileName)))
    {
      paramPortalListener.onCallback(null);
      return;
    }
    ThumbnailTask localThumbnailTask = new ThumbnailTask(infoUrl(), this.portal.credentials, new ThumbnailCallback(this, paramPortalListener));
    TaskExecutors.downloadExecutor.submit(localThumbnailTask);
  }

  /**
   * Blocking variant. Returns null without a request when there is no usable thumbnail name.
   */
  public byte[] fetchThumbnail()
  {
    if ((this.thumbnailFileName == null) || (this.thumbnailFileName.trim().length() == 0) || ("null".equalsIgnoreCase(this.thumbnailFileName)))
      return null;
    ThumbnailTask localThumbnailTask = new ThumbnailTask(infoUrl(), this.portal.credentials);
    return localThumbnailTask.execute();
  }

  /**
   * Built from the sharing URL, so it may trigger discovery. Example: groupId "g1" and thumbnail
   * "t.png" give sharing URL + "/community/groups/g1/info/t.png".
   */
  private final String infoUrl()
  {
    return this.portal.findSharingUrl() + "/community/groups/" + this.groupId + "/info/" + this.thumbnailFileName;
  }

  /**
   * Returns null unless at an object start. paramPortal both owns the group and decides how access
   * values are read.
   */
  public static PortalGroup fromJson(JsonParser paramJsonParser, Portal paramPortal)
    throws IOException
  {
    if (!JsonSupport.isObjectStart(paramJsonParser))
      return null;
    PortalGroup localPortalGroup = new PortalGroup(paramPortal);
    // Unquoted control characters are enabled on the caller's parser and stay enabled after this
    // returns.
    paramJsonParser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    while (paramJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String str = paramJsonParser.getCurrentName();
      paramJsonParser.nextToken();
      if (str.equals("id"))
        localPortalGroup.groupId = paramJsonParser.getText();
      else if (str.equals("title"))
        localPortalGroup.title = paramJsonParser.getText();
      else if (str.equals("owner"))
        localPortalGroup.owner = paramJsonParser.getText();
      else if (str.equals("description"))
        localPortalGroup.description = paramJsonParser.getText();
      else if (str.equals("snippet"))
        localPortalGroup.snippet = paramJsonParser.getText();
      else if (str.equals("tags"))
      {
        // Assumes tags holds an array of strings read up to END_ARRAY. A repeated tags key
        // replaces the earlier list.
        localPortalGroup.tags = new ArrayList();
        while (paramJsonParser.nextToken() != JsonToken.END_ARRAY)
        {
          String localObject = paramJsonParser.getText();
          localPortalGroup.tags.add(localObject);
        }
      }
      else if (str.equals("thumbnail"))
      {
        localPortalGroup.thumbnailFileName = paramJsonParser.getText();
      }
      else if (str.equals("created"))
      {
        localPortalGroup.created = paramJsonParser.getLongValue();
      }
      else if (str.equals("modified"))
      {
        localPortalGroup.modified = paramJsonParser.getLongValue();
      }
      else if (str.equals("access"))
      {
        // isPreVersion162 may probe the portal over the network the first time it is called.
        localPortalGroup.access = PortalAccess.fromValue(paramJsonParser.getText(), paramPortal.isPreVersion162());
      }
      else if (str.equals("isInvitationOnly"))
      {
        localPortalGroup.invitationOnly = paramJsonParser.getBooleanValue();
      }
      else
      {
        paramJsonParser.skipChildren();
      }
    }
    return localPortalGroup;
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
    int i = 1;
    // Enum hashCode is identity-based, so this hash can differ between JVM runs.
    i = 31 * i + (this.access == null ? 0 : this.access.hashCode());
    i = 31 * i + (this.admins == null ? 0 : this.admins.hashCode());
    i = 31 * i + (int)(this.created ^ this.created >>> 32);
    i = 31 * i + (this.description == null ? 0 : this.description.hashCode());
    i = 31 * i + (this.groupId == null ? 0 : this.groupId.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    i = 31 * i + (this.invitationOnly ? 1231 : 1237);
    i = 31 * i + (int)(this.modified ^ this.modified >>> 32);
    i = 31 * i + (this.owner == null ? 0 : this.owner.hashCode());
    // Portal does not override equals, so two groups are equal only when read through the same
    // Portal instance.
    i = 31 * i + (this.portal == null ? 0 : this.portal.hashCode());
    i = 31 * i + (this.snippet == null ? 0 : this.snippet.hashCode());
    i = 31 * i + (this.tags == null ? 0 : this.tags.hashCode());
    i = 31 * i + (this.thumbnailFileName == null ? 0 : this.thumbnailFileName.hashCode());
    i = 31 * i + (this.title == null ? 0 : this.title.hashCode());
    i = 31 * i + (this.users == null ? 0 : this.users.hashCode());
    return i;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (!(paramObject instanceof PortalGroup))
      return false;
    PortalGroup localPortalGroup = (PortalGroup)paramObject;
    // Enum constants are singletons, so a reference comparison is enough, and it also handles
    // null.
    if (this.access != localPortalGroup.access)
      return false;
    if (this.admins == null)
    {
      if (localPortalGroup.admins != null)
        return false;
    }
    else if (!this.admins.equals(localPortalGroup.admins))
      return false;
    if (this.created != localPortalGroup.created)
      return false;
    if (this.description == null)
    {
      if (localPortalGroup.description != null)
        return false;
    }
    else if (!this.description.equals(localPortalGroup.description))
      return false;
    if (this.groupId == null)
    {
      if (localPortalGroup.groupId != null)
        return false;
    }
    else if (!this.groupId.equals(localPortalGroup.groupId))
      return false;
    if (this.invitationOnly != localPortalGroup.invitationOnly)
      return false;
    if (this.modified != localPortalGroup.modified)
      return false;
    if (this.owner == null)
    {
      if (localPortalGroup.owner != null)
        return false;
    }
    else if (!this.owner.equals(localPortalGroup.owner))
      return false;
    if (this.portal == null)
    {
      if (localPortalGroup.portal != null)
        return false;
    }
    else if (!this.portal.equals(localPortalGroup.portal))
      return false;
    if (this.snippet == null)
    {
      if (localPortalGroup.snippet != null)
        return false;
    }
    else if (!this.snippet.equals(localPortalGroup.snippet))
      return false;
    if (this.tags == null)
    {
      if (localPortalGroup.tags != null)
        return false;
    }
    else if (!this.tags.equals(localPortalGroup.tags))
      return false;
    if (this.thumbnailFileName == null)
    {
      if (localPortalGroup.thumbnailFileName != null)
        return false;
    }
    else if (!this.thumbnailFileName.equals(localPortalGroup.thumbnailFileName))
      return false;
    if (this.title == null)
    {
      if (localPortalGroup.title != null)
        return false;
    }
    else if (!this.title.equals(localPortalGroup.title))
      return false;
    if (this.users == null)
    {
      if (localPortalGroup.users != null)
        return false;
    }
    else if (!this.users.equals(localPortalGroup.users))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    return "PortalGroup [groupId=" + this.groupId + ", title=" + this.title + ", owner=" + this.owner + ", description=" + this.description + ", snippet=" + this.snippet + ", tags=" + this.tags + ", thumbnail=" + this.thumbnailFileName + ", created=" + this.created + ", modified=" + this.modified + ", access=" + this.access + ", isInvitationOnly=" + this.invitationOnly + ", users=" + this.users + ", admins=" + this.admins + "]";
  }
}
