/*
 * Parses a feature collection JSON object into a showLegend flag and a list of sub layers built by
 * WebMapSubLayer.fromJson. fromJson returns null when the parser is not at an object start;
 * otherwise it consumes tokens up to the object's END_OBJECT and then passes the legend flag down
 * to sub layers.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureCollection
{
  private boolean showLegend = false;
  /**
   * Stays null, not empty, when the JSON has no layers array, so getLayers can return null.
   */
  private ArrayList<WebMapSubLayer> layers = null;

  private FeatureCollection()
  {
  }

  public boolean isShowLegend()
  {
    return this.showLegend;
  }

  public List<WebMapSubLayer> getLayers()
  {
    return this.layers;
  }

  static FeatureCollection fromJson(JsonParser parser)
    throws PortalException, IOException
  {
    if (!JsonSupport.isObjectStart(parser))
      return null;
    FeatureCollection collection = new FeatureCollection();
    // The flag is pushed down only after the whole object is read, so a showLegend field that
    // comes after layers still reaches the sub layers.
    while (parser.nextToken() != JsonToken.END_OBJECT)
    {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("showLegend".equals(name))
      {
        collection.showLegend = parser.getBooleanValue();
      }
      else
      {
        if (!"layers".equals(name)) {
          parser.skipChildren();
          continue;
        }
        if (parser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // An empty array gives an empty list rather than null.
          collection.layers = new ArrayList<WebMapSubLayer>();
          while (parser.nextToken() != JsonToken.END_ARRAY)
          {
            WebMapSubLayer subLayer = WebMapSubLayer.fromJson(parser);
            collection.layers.add(subLayer);
          }
        }
        else
        {
          parser.skipChildren();
        }
      }
    }
    // Sub layers without their own setting inherit the collection's legend flag
    if (collection.layers != null)
      for (WebMapSubLayer subLayer : collection.layers)
        if (!subLayer.isShowLegendSet())
          subLayer.showLegend = collection.showLegend;
    return collection;
  }
}
