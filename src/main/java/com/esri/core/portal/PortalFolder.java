package com.esri.core.portal;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Folder metadata. equals and hashCode use all four fields, so folders that differ only in title
 * are not equal.
 */
public class PortalFolder
{
  private String folderId;
  private String title;
  private String username;
  private long created;

  PortalFolder()
  {
  }

  public PortalFolder(String paramString1, String paramString2, String paramString3, long paramLong)
  {
    this.folderId = paramString1;
    this.title = paramString2;
    this.username = paramString3;
    this.created = paramLong;
  }

  /**
   * Returns null unless positioned on an object start. Unquoted control characters are enabled on
   * the caller's parser and stay enabled after this returns. created stays 0 when absent.
   */
  public static PortalFolder fromJson(JsonParser paramJsonParser)
    throws IOException
  {
    if (!JsonSupport.isObjectStart(paramJsonParser))
      return null;
    PortalFolder localPortalFolder = new PortalFolder();
    paramJsonParser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    while (paramJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String str = paramJsonParser.getCurrentName();
      paramJsonParser.nextToken();
      // str is non-null because the parser sits on a field name inside the object.
      if (str.equals("id"))
        localPortalFolder.folderId = paramJsonParser.getText();
      else if (str.equals("title"))
        localPortalFolder.title = paramJsonParser.getText();
      else if (str.equals("username"))
        localPortalFolder.username = paramJsonParser.getText();
      else if (str.equals("created"))
        localPortalFolder.created = paramJsonParser.getLongValue();
      else
        paramJsonParser.skipChildren();
    }
    return localPortalFolder;
  }

  public String getFolderId()
  {
    return this.folderId;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getUsername()
  {
    return this.username;
  }

  public long getCreated()
  {
    return this.created;
  }

  @Override
  public int hashCode()
  {
    int i = 1;
    // Folds the high 32 bits into the low 32 before the int cast. Example: created = 2^32 + 1 XOR
    // 1 gives 2^32, which casts to 0.
    i = 31 * i + (int)(this.created ^ this.created >>> 32);
    i = 31 * i + (this.folderId == null ? 0 : this.folderId.hashCode());
    i = 31 * i + (this.title == null ? 0 : this.title.hashCode());
    i = 31 * i + (this.username == null ? 0 : this.username.hashCode());
    return i;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    // instanceof rather than a class check, so a subclass instance can compare equal to a
    // PortalFolder.
    if (!(paramObject instanceof PortalFolder))
      return false;
    PortalFolder localPortalFolder = (PortalFolder)paramObject;
    if (this.created != localPortalFolder.created)
      return false;
    if (this.folderId == null)
    {
      if (localPortalFolder.folderId != null)
        return false;
    }
    else if (!this.folderId.equals(localPortalFolder.folderId))
      return false;
    if (this.title == null)
    {
      if (localPortalFolder.title != null)
        return false;
    }
    else if (!this.title.equals(localPortalFolder.title))
      return false;
    if (this.username == null)
    {
      if (localPortalFolder.username != null)
        return false;
    }
    else if (!this.username.equals(localPortalFolder.username))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    return "PortalFolder [folderId=" + this.folderId + ", title=" + this.title + ", username=" + this.username + ", created=" + this.created + "]";
  }
}
