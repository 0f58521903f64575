package com.esri.core.internal.value;

import com.esri.core.map.TimeOptions;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * 
 * Definition of a specific layer.
 * 
 */
public class LayerInfoWithDrawing extends LayerInfoBase {
	
	private TimeOptions	timeOptions;
	
	private DrawingInfo	drawingInfo;

	/**
	 * Create LayerInfoWithDrawing object.
	 * 
	 * @param id
	 *            Original layer ID.
	 * @param drawingInfo
	 *            Drawing information for the layer.
	 * @param layerSource
	 *            Source type and ID (if needed) for the layer.
	 */
	public LayerInfoWithDrawing(int id, DrawingInfo drawingInfo, LayerSource layerSource) {
		super(id, layerSource);
		this.drawingInfo = drawingInfo;
	}

	/**
	 * Create LayerInfoWithDrawing object. Uses LayerIdSource.
	 * 
	 * @param id
	 *            Original layer ID.
	 * 
	 */
	public LayerInfoWithDrawing(int id) {
		// With no drawing info, the source refers back to the same layer id.
		this(id, null, new LayerIdSource(id));
	}

	/**
	 * Create LayerInfoWithDrawing object. Uses LayerIdSource.
	 * 
	 * @param id
	 *            Original layer ID.
	 * @param drawingInfo
	 *            Drawing information for the layer.
	 */
	public LayerInfoWithDrawing(int id, DrawingInfo drawingInfo) {
		this(id, drawingInfo, new LayerIdSource(id));
	}

	/**
	 * Drops the custom drawing and reverts the source to the layer's own id, replacing any source
	 * that was set before.
	 */
	public void resetDrawingInfo() {
		this.drawingInfo = null;
		setLayerSource(new LayerIdSource(getId()));
	}

	/**
	 * @return the drawingInfo
	 */
	public DrawingInfo getDrawingInfo() {
		return drawingInfo;
	}

	/**
	 * @param drawingInfo the drawingInfo to set
	 */
	public void setDrawingInfo(DrawingInfo drawingInfo) {
		this.drawingInfo = drawingInfo;
	}
	
	/**
	 * @return the TimeOptions object
	 */
	public TimeOptions getTimeOptions() {
		return timeOptions;
	}
	
	/**
	 * @param timeOptions the TimeOptions object to set
	 */
	public void setTimeOptions(TimeOptions timeOptions) {
		this.timeOptions = timeOptions;
	}

	@Override
	protected void writeFields(JsonGenerator gen) throws IOException {
		// Base fields come first. drawingInfo and time options follow only when set.
		super.writeFields(gen);
		if (drawingInfo != null) {
			gen.writeFieldName("drawingInfo");
			gen.writeRawValue(drawingInfo.toJson());
		}
		
		if (timeOptions != null) {
			// Written under the name layerTimeOptions, not timeOptions.
			gen.writeFieldName("layerTimeOptions");
			gen.writeRawValue(timeOptions.toJson());
		}
	}
}
