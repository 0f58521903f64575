/*
 * Holds a layer's drawing settings and moves them to and from JSON. parse fills a fresh instance
 * field by field from a streaming parser, setting only fields that appear and skipping unknown
 * ones, while toJson writes the renderer through its own toJson together with transparency and the
 * two flags.
 */
package com.esri.core.internal.value;

import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import com.esri.core.internal.util.JsonSupport;

/**
 * Provides drawing information for the layer. Drawing information includes the
 * renderer, transparency, and labeling information.
 */
public class DrawingInfo implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Null unless set or parsed; toJson then leaves out the renderer field.
	 */
	Renderer<?>					renderer;

	int							transparency;

	/**
	 * Null until parsed or set; a labelingInfo value that is not an array gives an empty array.
	 */
	LabelingInfo[] labelingInfo;

	/**
	 * Both flags default to false when the JSON lacks them.
	 */
	boolean scaleSymbols;

	boolean showLabels;

	/**
	 * Create DrawingInfo object.
	 * 
	 * @param renderer The renderer.
	 * @param transparency The transparency applied to the features in
	 *            the layer.
	 */
	public DrawingInfo(Renderer<?> renderer, int transparency) {
		this.renderer = renderer;
		this.transparency = transparency;
	}

    /**
     * Empty constructor, used by parse.
     */
    public DrawingInfo() {
    }
   
   /**
    * Get the renderer.
    * @return the renderer
    */
    public Renderer<?> getRenderer() {
    	return renderer;
    }

    public void setRenderer(Renderer<?> renderer) {
    	this.renderer = renderer;
    }
    
    public int getTransparency() {
    	return this.transparency;
    }
    
    public void setTransparency(int transparency) {
    	this.transparency = transparency;
    }
    
    public LabelingInfo[] getLabelingInfo() {
    	return labelingInfo;
    }
    
    public void setLabelingInfo(LabelingInfo[] labelingInfo) {
    	this.labelingInfo = labelingInfo;
    }
    
    public boolean isScaleSymbols() {
    	return scaleSymbols;
    }
    
    public void setScaleSymbols(boolean scaleSymbols) {
    	this.scaleSymbols = scaleSymbols;
    }
    
    public boolean isShowLabels() {
    	return showLabels;
    }
    
    public void setShowLabels(boolean showLabels) {
    	this.showLabels = showLabels;
    }
	
    /**
     * Load data from the response.
     * @param jp The parser.
     * @return DrawingInfo, null if the parser is not at the start of an object.
     * @throws IOException
     * @throws ClassNotFoundException 
     * @throws NoSuchMethodException 
     * @throws InvocationTargetException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
     public static DrawingInfo parse(JsonParser jp) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            DrawingInfo ret = null;
            // The parser must already be on the object's opening brace; otherwise null is returned
            // and no token is consumed.
            if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
                return ret;
            }
            ret = new DrawingInfo();
            // Each pass starts on a field name; the loop ends with the parser on the object's
            // closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();
                // Step from the name to its value token, which every branch below reads or skips.
                jp.nextToken();
                if ("renderer".equals(fieldname)) {
                    ret.renderer = JsonSupport.parseRenderer(jp);
                }
                else if ("transparency".equals(fieldname)) {
                    // Integer.parseInt on the token text throws NumberFormatException for a
                    // non-integer value such as 0.5.
                    ret.transparency = Integer.parseInt(jp.getText());
                }
                else if ("labelingInfo".equals(fieldname)) {
                	ArrayList<LabelingInfo> info = new ArrayList<LabelingInfo>();
                	if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                		while (jp.nextToken() != JsonToken.END_ARRAY) {
                			// Each element's first token goes to LabelingInfo.parse.
                			info.add(LabelingInfo.parse(jp));
                		}
                	}
                	ret.labelingInfo = info.toArray(new LabelingInfo[0]);
                }
                else if ("scaleSymbols".equals(fieldname)) {
                	ret.scaleSymbols = jp.getBooleanValue();
                }
                else if ("showLabels".equals(fieldname)) {
                	ret.showLabels = jp.getBooleanValue();
                }
                else {
                    // skipChildren passes over a nested object or array; for a scalar value it
                    // does nothing, as that single token is already consumed.
                    jp.skipChildren();
                }
            }
            return ret;
        }

     public String toJson() throws IOException {
         StringWriter buff = new StringWriter();
         JsonGenerator gen = JsonSupport.createGenerator(buff);

         gen.writeStartObject();
         if (renderer != null) {
         	gen.writeFieldName("renderer");
         	// The renderer's JSON text is inserted verbatim as the field value, not re-encoded as
         	// a string.
         	gen.writeRawValue(renderer.toJson());
         }
         
         // These are written every time, even at their defaults of 0 and false.
         gen.writeNumberField("transparency", transparency);
         gen.writeBooleanField("scaleSymbols", scaleSymbols);
         gen.writeBooleanField("showLabels", showLabels);
         
         gen.writeEndObject();
         gen.close();

         return buff.toString();
     }

}
