/*
 * Reads a base map JSON object into a title and a list of layers, each parsed by
 * WebMapLayer.fromJson and marked as a base layer. The constructor is protected, so fromJson is
 * how code outside the package builds an instance. Any exception raised while parsing is wrapped
 * in a PortalException.
 */
package com.esri.core.portal;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BaseMap
{
  String title;
  /**
   * Created empty and only appended to during parsing; getBaseMapLayers returns this same list.
   */
  final ArrayList<WebMapLayer> baseMapLayers = new ArrayList<WebMapLayer>();

  protected BaseMap()
  {
  }

  public String getTitle()
  {
    return this.title;
  }

  public List<WebMapLayer> getBaseMapLayers()
  {
    return this.baseMapLayers;
  }

  public static BaseMap fromJson(JsonParser parser)
    throws PortalException
  {
    try
    {
      BaseMap baseMap = new BaseMap();
      // Assumes the parser already sits on the object's START_OBJECT; each pass reads one field
      // name, then moves to its value.
      while (parser.nextToken() != JsonToken.END_OBJECT)
      {
        String name = parser.getCurrentName();
        parser.nextToken();
        if ("title".equals(name))
        {
          baseMap.title = parser.getText();
        }
        else
        {
          if ("baseMapLayers".equals(name))
          {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY)
            {
              // Each element's start token goes to WebMapLayer.fromJson, and the next nextToken
              // must reach the following element or END_ARRAY.
              while (parser.nextToken() != JsonToken.END_ARRAY)
              {
                WebMapLayer layer = WebMapLayer.fromJson(parser);
                layer._isBaseLayer = true;
                baseMap.baseMapLayers.add(layer);
              }
              continue;
            }
            // A baseMapLayers value that is not an array, such as null, is skipped and the list
            // stays empty.
            parser.skipChildren();
            continue;
          }
          parser.skipChildren();
        }
      }
      // Layers with a blank title take the base map's title
      if ((baseMap.title != null) && (baseMap.title.trim().length() != 0) && (baseMap.baseMapLayers != null) && (baseMap.baseMapLayers.size() > 0))
        for (WebMapLayer layer : baseMap.baseMapLayers)
          if ((layer.title != null) && (layer.title.trim().length() == 0))
            layer.title = baseMap.title;
      return baseMap;
    }
    catch (Exception e)
    {
      throw new PortalException("Unable to construct a BaseMap", e);
    }
  }
}
