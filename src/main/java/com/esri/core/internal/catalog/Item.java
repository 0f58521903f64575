/*
 * Holds the metadata of one catalog item, filled from a JSON object by fromJson as result pages
 * are read, and read back through plain getters. fromJson walks the object field by field. It
 * stores known names in fields, skips unknown ones, and reports whether the item's type passes the
 * given filter. It also keeps the catalog it came from, which getThumbnail later needs to build
 * the thumbnail URL and credentials for a lazy fetch whose bytes are cached. compare orders items
 * by upload date.
 */
package com.esri.core.internal.catalog;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.ItemTypeFilter;

public class Item implements PageableResultType
{
  int numViews;
  /**
   * Set only from the type field: "Web Map" and "Feature Collection" map to the two constants, and
   * every other text leaves it null.
   */
  ItemType type;
  /**
   * Catalog passed to fromJson; getThumbnail reads its URL, token and credentials, and clear sets
   * it to null.
   */
  Catalog catalog;
  /**
   * Never read from JSON; only setMCSAddress writes it.
   */
  private String mcsAddress;
  String id;
  String item;
  String itemType;
  String ownerName;
  User owner;
  Date uploaded;
  Date modified;
  String guid;
  String name;
  String title;
  List<String> keywords;
  String description;
  List<String> tags;
  String snippet;
  String thumbnailName;
  /**
   * Cache for getThumbnail; stays null until a fetch succeeds.
   */
  byte[] thumbnailData;
  String documentation;
  Envelope extent;
  SpatialReference spRef;
  String licenseInfoHtml;
  String url;
  /**
   * Written by both the accessInformation and the access field, so whichever comes later in the
   * JSON wins.
   */
  String access;
  int numComments;
  int numRatings;
  int size;
  float avgRating;

  public enum ItemType
  {
    WEB_MAP, FEATURE_COLLECTION
  }

  protected Item(URL url)
  {
    
  }

  public Item()
  {

  }
  
  /**
   * Expects the parser on the item's START_OBJECT and returns with it on the matching END_OBJECT.
   * Each pass reads a field name, steps to its value and stores it; values spanning several tokens
   * (arrays, the extent) are consumed to their closing token so the next pass lands on a field
   * name. Returns true when filter is null or its type equals the parsed type, so an item of
   * unknown type passes a filter whose type is null.
   */
  @Override
  public boolean fromJson(JsonParser jParser, ItemTypeFilter filter, Catalog catalog) throws IOException
  {
    this.catalog = catalog;
    while (jParser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldname = jParser.getCurrentName();
      // Moves from the field name to its value; every branch below reads the value at this
      // position.
      jParser.nextToken();
      if (fieldname.equals("id"))
      {
        id = jParser.getText();
      }
      else if (fieldname.equals("item"))
      {
        item = jParser.getText();
      }
      else if (fieldname.equals("itemType"))
      {
        itemType = jParser.getText();
      }
      else if (fieldname.equals("owner"))
      {
        ownerName = jParser.getText();
      }
      else if (fieldname.equals("uploaded"))
      {
        if(jParser.getCurrentToken() == JsonToken.VALUE_STRING)
        {
          // A string holds milliseconds since the epoch, e.g. text "1500" becomes new Date(1500L);
          // a non-numeric string throws NumberFormatException out of fromJson.
          uploaded = new Date(new Long(jParser.getText()));
        }
        // Uploaded may also arrive as a numeric value, so test for it explicitly
        else if(jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
        {
          uploaded = new Date(jParser.getLongValue());
        }
      }
      else if(fieldname.equals("modified"))
      {
        // Same two encodings as uploaded; any other token, such as a JSON null, leaves the field
        // unchanged.
        if (jParser.getCurrentToken() == JsonToken.VALUE_STRING)
        {
          modified = new Date(new Long(jParser.getText()));
        }
        else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
        {
          modified = new Date(jParser.getLongValue());
        }
      }
      else if (fieldname.equals("guid"))
      {
        guid = jParser.getText();
      }
      else if (fieldname.equals("name"))
      {
        name = jParser.getText();
      }
      else if (fieldname.equals("title"))
      {
        title = jParser.getText();
      }
      else if(fieldname.equals("type"))
      {
        String typeStr = jParser.getText();
        // Chained conditional: "Web Map" gives WEB_MAP, "Feature Collection" gives
        // FEATURE_COLLECTION, and anything else, e.g. "Layer", gives null.
        type = typeStr.equals("Web Map")?ItemType.WEB_MAP:typeStr.equals("Feature Collection")?ItemType.FEATURE_COLLECTION:null;
      }
      else if (fieldname.equals("typeKeywords"))
      {
        keywords = new ArrayList<String>();
        // The parser is on START_ARRAY; each nextToken yields one element until END_ARRAY, which
        // stays current so the outer loop moves on to the next field name.
        while(jParser.nextToken()!=JsonToken.END_ARRAY)
        {
          keywords.add(jParser.getText());
        }
      }
      else if (fieldname.equals("description"))
      {
        description = jParser.getText();
      }
      else if (fieldname.equals("tags"))
      {
        tags = new ArrayList<String>();
        while(jParser.nextToken()!=JsonToken.END_ARRAY)
        {
          tags.add(jParser.getText());
        }
      }
      else if (fieldname.equals("snippet"))
      {
        snippet = jParser.getText();
      }
      else if (fieldname.equals("thumbnail"))
      {
        thumbnailName = jParser.getText();
      }
      else if (fieldname.equals("documentation"))
      {
        documentation = jParser.getText();
      }
      else if (fieldname.equals("extent"))
      {
        // A JSON null reports its text as "null"; any other value is expected in the shape [[xmin,
        // ymin], [xmax, ymax]].
        if (jParser.getText().equals("null"))
          extent = null;
        else
        {
          jParser.nextToken();
          try
          {
            // An empty outer array leaves END_ARRAY current here, so extent is left unchanged and
            // the loop still resumes on a field name.
            if (jParser.getCurrentToken() == JsonToken.START_ARRAY)
            {
              jParser.nextToken();
              double xmin = jParser.getDoubleValue();
              jParser.nextToken();
              double ymin = jParser.getDoubleValue();
              // These two steps pass the first pair's END_ARRAY and the second pair's START_ARRAY;
              // the third lands on xmax.
              jParser.nextToken();
              jParser.nextToken();
              jParser.nextToken();
              double xmax = jParser.getDoubleValue();
              jParser.nextToken();
              double ymax = jParser.getDoubleValue();
              // Passes the second pair's END_ARRAY and stops on the outer END_ARRAY. Trace:
              // [[1,2],[3,4]] gives Envelope(1, 2, 3, 4).
              jParser.nextToken();
              jParser.nextToken();
              extent = new Envelope(xmin, ymin, xmax, ymax);
            }
          }
          catch(JsonParseException jpe)
          {
            // A malformed extent is reported on stderr instead of aborting fromJson.
            System.err.println("Error occurred while parsing the extent field of this Item : "+id);
          }
        }
      }
      else if(fieldname.equals("spatialReference"))
      {
        // Text of a number is taken as a well-known ID, e.g. "1234" calls create(1234); text that
        // is not an int goes to the String overload instead, and a failure there only prints a
        // message, leaving spRef unchanged.
        String wkidStr = jParser.getText();
        if(wkidStr != null && !wkidStr.equals("null"))
        {
          try
          {
            int wkid = Integer.parseInt(wkidStr);
            spRef = SpatialReference.create(wkid);
          }
          catch(NumberFormatException nfe)
          {
            try
            {
              spRef = SpatialReference.create(jParser.getText());
            }
            catch(Exception e)
            {
              System.err.println("Unable to construct spatial reference from "+jParser.getText());
            }
          }
        }
        else
          spRef = null;
      }
      else if (fieldname.equals("accessInformation"))
      {
        access = jParser.getText();
      }
      else if (fieldname.equals("licenseInfo"))
      {
        licenseInfoHtml = jParser.getText();
      }
      else if (fieldname.equals("url"))
      {
        url = jParser.getText();
      }
      else if (fieldname.equals("access"))
      {
        access = jParser.getText();
      }
      else if (fieldname.equals("size"))
      {
        size = jParser.getIntValue();
      }
      else if (fieldname.equals("numComments"))
      {
        numComments = jParser.getIntValue();
      }
      else if (fieldname.equals("numRatings"))
      {
        numRatings = jParser.getIntValue();
      }
      else if (fieldname.equals("avgRating"))
      {
        avgRating = jParser.getFloatValue();
      }
      else if (fieldname.equals("numViews"))
      {
        numViews = jParser.getIntValue();
      }     
      else
      {
        // skipChildren jumps past a nested object or array and does nothing for a scalar, keeping
        // the loop aligned on field names.
        jParser.skipChildren();
      }
    }
    return filter==null|| type==filter.type;
  }

  public String getId()
  {
    return id;
  }

  public User getOwner() throws CatalogException
  {
    throw new CatalogException("Not implemeted yet");
  }

  public String getOwnerName()
  {
    return ownerName;
  }

  public Date getUploaded()
  {
    return uploaded;
  }
  
  public Date getModifiedDate()
  {
    return modified;
  }

  public String getGuid()
  {
    return guid;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Builds a new URL from the stored text on each call; returns null when no url was parsed, or
   * when the text is malformed, after printing the stack trace.
   */
  public URL getUrl()
  {
    try
    {
      return url!=null?new URL(url):null;
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public String getTitle()
  {
    return title;
  }

  public List<String> getKeywords()
  {
    return keywords;
  }

  public String getDescription()
  {
    return description;
  }

  public List<String> getTags()
  {
    return tags;
  }

  public String getSnippet()
  {
    return snippet;
  }

  /**
   * Fetches on the first call and caches the bytes; later calls return the cache without a
   * request. The URL is catalog URL + "/content/items/" + id + "/info/" + thumbnailName. The token
   * goes in as a "token" parameter when the catalog has one, and the catalog's credentials are
   * passed too. On any exception the trace is printed and null is returned; nothing is cached, so
   * the next call tries again.
   */
  public byte[] getThumbnail()
  {
    try
    {
      if(thumbnailData==null)
      {
        String thumbnailUrl = catalog.getUrl()+"/content/items/"+id+"/info/"+thumbnailName;
        HashMap<String,String> creds = new HashMap<String,String>();
        if (catalog.getUserToken()!=null)
        {
          creds = new HashMap<String,String>();
          creds.put("token", catalog.getUserToken());
        }
        thumbnailData = RetryingRequestExecutor.fetchBytesWithCredentials(thumbnailUrl, creds, catalog.getCredentials());
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return thumbnailData;
  }

  /**
   * Returns only what getThumbnail has cached and never issues a request.
   */
  public byte[] getThumbnailIfExists()
  {
    return thumbnailData;
  }

  /**
   * Drops the references this item holds, including the catalog, so a later getThumbnail hits an
   * exception inside its try and returns null. The int and float counters and mcsAddress keep
   * their values.
   */
  public void clear()
  {
    this.thumbnailData = null;
    this.licenseInfoHtml = null;
    this.id = null;
    this.item = null;
    this.itemType = null;
    this.ownerName = null;
    this.owner = null;
    this.uploaded = null;
    this.modified = null;
    this.guid = null;
    this.name = null;
    this.title = null;
    this.keywords = null;
    this.description = null;
    this.tags = null;
    this.snippet = null;
    this.thumbnailName = null;
    this.thumbnailData = null;
    this.documentation = null;
    this.extent = null;
    this.spRef = null;
    this.licenseInfoHtml = null;
    this.url = null;
    this.access = null;
    this.type = null;
    this.catalog = null;
  }

  public String getDocumentation()
  {
    return documentation;
  }

  public Envelope getExtent()
  {
    return extent;
  }

  public SpatialReference getSpRef()
  {
    return spRef;
  }

  public String getLicenseInfoHtml()
  {
    return licenseInfoHtml;
  }

  public String getAccess()
  {
    return access;
  }

  public int getNumComments()
  {
    return numComments;
  }

  public int getNumRatings()
  {
    return numRatings;
  }

  public int getSize()
  {
    return size;
  }

  public float getAvgRating()
  {
    return avgRating;
  }

  public int getNumViews()
  {
    return numViews;
  }

  public ItemType getType()
  {
    return this.type;
  }

  /**
   * Orders by upload date: -1 when this item was uploaded earlier, 1 when later, 0 when equal.
   * Both items need a non-null uploaded date, and the argument must be an Item or the cast throws
   * ClassCastException.
   */
  @Override
  public <T extends PageableResultType> int compare(T item)
  {
    return uploaded.before(((Item)item).uploaded)? -1: uploaded.after(((Item)item).uploaded)?1: 0;
  }

  public String getMCSAddress()
  {
    return this.mcsAddress;
  }
  
  public void setMCSAddress(String mcsAddress)
  {
    this.mcsAddress = mcsAddress;
  }
}
