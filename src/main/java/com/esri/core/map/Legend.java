package com.esri.core.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Used to describe the entries in the map service's legend. Legend entries are
 * represented by an array of legend objects, one for each symbol.
 * 
 */
public class Legend {

  Bitmap image;
  String label;
  String contentType;
  /**
   * Starts as an empty list so fromJson can append directly. getValues hands out this same list,
   * not a copy.
   */
  ArrayList<String> values = new ArrayList<String>();
  String url;

  public Legend() {
  }

  public Legend(Bitmap image, String label) {
    this.image = image;
    this.label = label;
  }

  /**
   * The image for a particular symbol.
   * 
   * @return bitmap of image for particular symbol
   */
  public Bitmap getImage() {
    return image;
  }

  /**
   * The label for the symbol.
   * 
   * @return label for the symbol
   */
  public String getLabel() {
    return label;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * The string values of this legend entry.
   * 
   * @return list of string values
   */
  public List<String> getValues() {
    return values;
  }

  public static Legend fromJson(JsonParser jp) throws IOException {
    // Returns null unless the parser is at the start of an object.
    if (!JsonSupport.isObjectStart(jp)) {
      return null;
    }
    
    BitmapFactory.Options o = new BitmapFactory.Options();
    // Purgeable bitmaps let Android drop the decoded pixels under memory pressure and decode them
    // again when needed.
    o.inPurgeable = true;

    Legend info = new Legend();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String name = jp.getCurrentName();
      jp.nextToken();
      if ("label".equals(name)) {
        info.label = jp.getText();
      } else if ("url".equals(name)) {
        info.url = jp.getText();
      } else if ("imageData".equals(name)) {
        // Jackson decodes the base64 text into bytes. If the bytes are not a decodable image,
        // decodeByteArray returns null and image stays null.
        byte[] data = jp.getBinaryValue();
        if (data != null)
          info.image = BitmapFactory.decodeByteArray(data, 0, data.length, o);
      } else if ("contentType".equals(name)) {
        info.contentType = jp.getText();
      } else if ("values".equals(name)) {
        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
          // Each array element is added by its text, in the order it appears.
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            info.values.add(jp.getText());
          }
        }
      } else {
        // Unknown fields are skipped whole, nested objects and arrays included.
        jp.skipChildren();
      }
    }
    return info;
  }

}
