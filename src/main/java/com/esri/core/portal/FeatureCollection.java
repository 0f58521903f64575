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

  /**
   * Returns null unless the parser is at an object start. showLegend defaults to false, and layers
   * stays null when the JSON has no layers array.
   */
  static FeatureCollection fromJson(JsonParser paramJsonParser)
    throws PortalException, IOException
  {
    if (!JsonSupport.isObjectStart(paramJsonParser))
      return null;
    FeatureCollection localFeatureCollection = new FeatureCollection();
    // Fields may come in any order. Legend inheritance runs only after END_OBJECT, so it sees the
    // final showLegend even when that field follows layers.
    while (paramJsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String str = paramJsonParser.getCurrentName();
      paramJsonParser.nextToken();
      if ("showLegend".equals(str))
      {
        localFeatureCollection.showLegend = paramJsonParser.getBooleanValue();
      }
      else
      {
        if (!"layers".equals(str)) {
          paramJsonParser.skipChildren();
          continue;
        }
        if (paramJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
        {
          // A repeated layers key replaces the earlier list, so only the last array is kept.
          localFeatureCollection.layers = new ArrayList();
          while (paramJsonParser.nextToken() != JsonToken.END_ARRAY)
          {
            WebMapSubLayer localWebMapSubLayer = WebMapSubLayer.fromJson(paramJsonParser);
            localFeatureCollection.layers.add(localWebMapSubLayer);
          }
        }
        else
        {
          paramJsonParser.skipChildren();
        }
      }
    }
    // Sub layers without their own setting inherit the collection's legend flag
    if (localFeatureCollection.layers != null)
      for (WebMapSubLayer localWebMapSubLayer : localFeatureCollection.layers)
        if (!localWebMapSubLayer.isShowLegendSet())
          localWebMapSubLayer.showLegend = localFeatureCollection.showLegend;
    return localFeatureCollection;
  }
}
