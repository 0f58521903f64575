package com.esri.android.map.ags;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Legend;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Map service layer info.
 */
public class ArcGISLayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null for top-level layers; set by buildLayerInfos for sublayers.
	 */
	ArcGISLayerInfo parentLayer;

	/**
	 * Never null; getLayers returns a new array, so changes to that array leave this list
	 * unchanged.
	 */
	final ArrayList<ArcGISLayerInfo> children = new ArrayList<ArcGISLayerInfo>();

	/**
	 * Whether the layer is visible
	 */
	boolean visible;

	String name;

	/**
	 * Only fromJson assigns this.
	 */
	String layerType;

	/**
	 * ID of a layer
	 */
	int id;

	/**
	 * Minimum scale
	 */
	double minScale = 0;

	/**
	 * Maximum scale
	 */
	double maxScale = 0;

	/**
	 * List of Legend
	 */
	List<Legend> legend;

	/**
	 * If the layer should be shown in legend view
	 */
	boolean showLegend = true;

	public ArcGISLayerInfo() {
	}

	/**
	 * Does not add this layer to the parent's children; the caller must link both sides.
	 */
	public ArcGISLayerInfo(String name, int id, ArcGISLayerInfo parentLayer) {
		this.name = name;
		this.id = id;
		this.parentLayer = parentLayer;
	}

	/**
	 * Create map service layer info with the name and id.
	 * 
	 * @param name Layer info name.
	 * @param id Layer info id.
	 */
	public ArcGISLayerInfo(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * The array of child layer infos.
	 * 
	 * @return The array of layer infos.
	 */
	public ArcGISLayerInfo[] getLayers() {
		return children == null ? null : children.toArray(new ArcGISLayerInfo[0]);
	}

	/**
	 * Returns the layer info visibility.
	 * 
	 * @return true if the layer info is visible.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Controls the layer info visibility.
	 * 
	 * @param visible Layer's visible status.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The name of this layer.
	 * 
	 * @return Name string of the layer info.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The ID of this layer.
	 * 
	 * @return ID of the layer info.
	 */
	public int getId() {
		return id;
	}

	/**
	 * The parent layer of this layer.
	 * 
	 * @return The parent layer info.
	 */
	public ArcGISLayerInfo getParentLayer() {
		return parentLayer;
	}

	/**
	 * The minimum scale at which the layer is visible
	 * 
	 * @return minScale The minimum scale at which the layer is visible
	 */
	public double getMinScale() {
		return minScale;
	}

	/**
	 * Sets minimum scale at which the layer is visible
	 * 
	 * @param minScale
	 *            The minimum scale at which the layer is visible
	 */
	final void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	/**
	 * The maximum scale at which the layer is visible
	 * 
	 * @return maxScale The maximum scale at which the layer is visible
	 */
	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Sets maximum scale at which the layer is visible
	 * 
	 * @param maxScale
	 *            The maximum scale at which the layer is visible
	 */
	final void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	
	/**
	 * 
	 * @return list of Legends
	 */
	public List<Legend> getLegend() {
		return legend;
	}

	public void setLegend(List<Legend> legend) {
		this.legend = legend;
	}

	/**
	 * Return value indicate if the map service layer info should be included in legend view
	 * @return true if both this layer and its top-most parent are shown in the legend
	 */
	public boolean isShowLegend() {
		// Only this layer's flag and the top-most ancestor's flag count; intermediate ancestors
		// are ignored. Root shown, middle excluded, leaf shown gives true.
		if (this.getParentLayer() != null) {
			ArcGISLayerInfo parentLayer = this.getParentLayer();
			while (parentLayer.getParentLayer() != null)
				parentLayer = parentLayer.getParentLayer();
			return parentLayer.showLegend & showLegend;
		} else
			return showLegend;
	}

	@Override
	public String toString() {
		// Prints the raw showLegend flag, not isShowLegend.
		return "ArcGISLayerInfo [name=" + name + ", id=" + id + ", visible="
				+ visible + ", minScale=" + minScale + ", maxScale="
				+ maxScale + ",isShowLegend=" + showLegend+ "]";
	}
	
    /**
     * Returns null unless the parser is at START_OBJECT, and reads to the matching END_OBJECT.
     * Unknown fields are skipped with their children. The parent and visible flag keep their
     * defaults.
     */
    public static ArcGISLayerInfo fromJson(JsonParser parser) throws IOException{
        JsonToken t;
        String n;
        ArcGISLayerInfo info = null;
        if  (JsonSupport.isObjectStart(parser)) {
            info = new ArcGISLayerInfo();
            for (t = parser.nextToken(); t != JsonToken.END_OBJECT; t = parser.nextToken()) {
                n = parser.getCurrentName();
                // Moves from the field name to its value before it is read.
                parser.nextToken();
                if ("layerId".equals(n)) {
                    info.id = parser.getIntValue();
                }else if ("layerName".equals(n)) {
                    info.name = parser.getText();
                }else if(("layerType").equals(n)){
                    info.layerType = parser.getText();
                }else if ("minScale".equals(n)) {
                    info.minScale = parser.getDoubleValue();
                }else if ("maxScale".equals(n)) {
                    info.maxScale = parser.getDoubleValue();
                }else if ("legend".equals(n)) {
                    List<Legend> legends = new ArrayList<Legend>();
                    JsonToken tt = parser.getCurrentToken();
                    if(tt == JsonToken.START_ARRAY){
                        while(parser.nextToken()!=JsonToken.END_ARRAY){
                            Legend l = Legend.fromJson(parser);
                            legends.add(l);
                        }
                    }
                    // A legend field always yields a list, even an empty one.
                    info.setLegend(legends);
                }else {
                    parser.skipChildren();
                }
                
            }
        }
        return info;
    }
}
