package com.esri.core.portal;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A titled base map. Every layer read through it is flagged as a base layer.
 */
public class BaseMap
{
  String title;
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

  /**
   * Expects the parser on the object's opening brace and reads fields up to the matching
   * END_OBJECT. Any failure, including one from a single layer, is wrapped in a PortalException.
   */
  public static BaseMap fromJson(JsonParser paramJsonParser)
    throws PortalException
  {
    try
    {
      BaseMap localBaseMap = new BaseMap();
      while (paramJsonParser.nextToken() != JsonToken.END_OBJECT)
      {
        String str = paramJsonParser.getCurrentName();
        paramJsonParser.nextToken();
        if ("title".equals(str))
        {
          localBaseMap.title = paramJsonParser.getText();
        }
        else
        {
          if ("baseMapLayers".equals(str))
          {
            // A baseMapLayers value that is not an array is skipped whole, so the next token read
            // is again a field name.
            if (paramJsonParser.getCurrentToken() == JsonToken.START_ARRAY)
            {
              while (paramJsonParser.nextToken() != JsonToken.END_ARRAY)
              {
                WebMapLayer localWebMapLayer = WebMapLayer.fromJson(paramJsonParser);
                // Set after parsing so the flag holds even if the layer JSON says otherwise.
                localWebMapLayer._isBaseLayer = true;
                localBaseMap.baseMapLayers.add(localWebMapLayer);
              }
              continue;
            }
            paramJsonParser.skipChildren();
            continue;
          }
          // Unknown fields are skipped together with any nested object or array.
          paramJsonParser.skipChildren();
        }
      }
      // Layers with a blank title take the base map's title
      if ((localBaseMap.title != null) && (localBaseMap.title.trim().length() != 0) && (localBaseMap.baseMapLayers != null) && (localBaseMap.baseMapLayers.size() > 0))
        for (WebMapLayer localWebMapLayer : localBaseMap.baseMapLayers)
          if ((localWebMapLayer.title != null) && (localWebMapLayer.title.trim().length() == 0))
            localWebMapLayer.title = localBaseMap.title;
      return localBaseMap;
    }
    catch (Exception localException)
    {
      throw new PortalException("Unable to construct a BaseMap", localException);
    }
  }
}
