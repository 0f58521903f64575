/*
 * Holds a portal folder's id, title, user name and creation time, read from JSON by fromJson or
 * set through the public constructor. fromJson returns null unless the parser is at an object
 * start, and it skips unknown fields whole with skipChildren. equals and hashCode use all four
 * fields, and two null strings count as equal.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PortalFolder
{
  private String folderId;
  private String title;
  private String username;
  /**
   * Stays 0 when the JSON has no created field.
   */
  private long created;

  PortalFolder()
  {
  }

  public PortalFolder(String folderId, String title, String username, long created)
  {
    this.folderId = folderId;
    this.title = title;
    this.username = username;
    this.created = created;
  }

  public static PortalFolder fromJson(JsonParser parser)
    throws IOException
  {
    if (!JsonSupport.isObjectStart(parser))
      return null;
    PortalFolder folder = new PortalFolder();
    // The feature stays enabled on the caller's parser after this method returns.
    parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String name = parser.getCurrentName();
      parser.nextToken();
      // name is non-null because the parser sits on a field name inside the object.
      if (name.equals("id"))
        folder.folderId = parser.getText();
      else if (name.equals("title"))
        folder.title = parser.getText();
      else if (name.equals("username"))
        folder.username = parser.getText();
      else if (name.equals("created"))
        folder.created = parser.getLongValue();
      else
        parser.skipChildren();
    }
    return folder;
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
    int result = 1;
    // Folds the 64-bit time into 32 bits by XOR of its high and low halves, e.g. created = 2^32 +
    // 5 gives 1 ^ 5 = 4.
    result = 31 * result + (int)(this.created ^ this.created >>> 32);
    result = 31 * result + (this.folderId == null ? 0 : this.folderId.hashCode());
    result = 31 * result + (this.title == null ? 0 : this.title.hashCode());
    result = 31 * result + (this.username == null ? 0 : this.username.hashCode());
    // Fields that equals compares are the only ones hashed, so equal folders always hash alike.
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // instanceof lets a subclass instance equal a PortalFolder with the same four fields.
    if (!(obj instanceof PortalFolder))
      return false;
    PortalFolder other = (PortalFolder)obj;
    if (this.created != other.created)
      return false;
    if (this.folderId == null)
    {
      if (other.folderId != null)
        return false;
    }
    else if (!this.folderId.equals(other.folderId))
      return false;
    if (this.title == null)
    {
      if (other.title != null)
        return false;
    }
    else if (!this.title.equals(other.title))
      return false;
    if (this.username == null)
    {
      if (other.username != null)
        return false;
    }
    else if (!this.username.equals(other.username))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    return "PortalFolder [folderId=" + this.folderId + ", title=" + this.title + ", username=" + this.username + ", created=" + this.created + "]";
  }
}
