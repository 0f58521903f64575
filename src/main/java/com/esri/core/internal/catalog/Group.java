/*
 * Reads a group's id, owner name and creation time from a JSON object and skips other fields.
 * testAndSetOwner links a User whose name equals the owner name, and compare orders groups by
 * creation time.
 */
package com.esri.core.internal.catalog;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ItemTypeFilter;

/**
 * Portal group parsed from JSON; its owner is linked when the owning user is read with its groups.
 */
public class Group implements PageableResultType
{
  private String id;
  private String ownerName;
  private User owner;
  private Date created;

  protected Group()
  {
  }

  public String getId()
  {
    return id;
  }

  /** The owning user, when this group was read as one of that user's groups. */
  public User getOwner()
  {
    return owner;
  }

  void testAndSetOwner(User user)
  {
    if (user != null && user.getUserName() != null && user.getUserName().equals(ownerName))
    {
      owner = user;
    }
  }

  @Override
  public boolean fromJson(JsonParser jParser, ItemTypeFilter filter, Catalog catalog) throws IOException
  {
    while (jParser.nextToken() != JsonToken.END_OBJECT)
    {
      // Each pass starts on a field name; the next token moves to its value, and skipChildren
      // passes over an unknown object or array value.
      String fieldname = jParser.getCurrentName();
      jParser.nextToken();
      if (fieldname.equals("id"))
        id = jParser.getText();
      else if (fieldname.equals("owner"))
        ownerName = jParser.getText();
      else if (fieldname.equals("created"))
        created = new Date(jParser.getLongValue());
      else
        jParser.skipChildren();
    }
    return true;
  }

  @Override
  public <T extends PageableResultType> int compare(T group)
  {
    // Both groups need a created field, otherwise created is null and this throws.
    return created.compareTo(((Group) group).created);
  }
}
