package com.esri.core.internal.value;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.util.Map;

/**
 * The description of a layer of a map or feature service: name, id, scale range, fields and types,
 * geometry type, drawing info and editing facts. Reading it from a service is not done yet.
 */
public class LayerInfo {

	String url;
	String name;
	int id = -1;
	double minScale;
	double maxScale;
	String typeIdField;
	String objectIdField;
	String displayField;
	boolean hasAttachments;
	Geometry.Type geometryType;
	EditFieldsInfo editFieldsInfo;
	DrawingInfo drawingInfo;
	FeatureType[] types;
	/** The fields by lower-cased name. */
	Map<String, Field> fields;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public double getMinScale() {
		return minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	/** The field of the given lower-cased name, or null. */
	public Field getField(String lowerCaseName) {
		return fields == null ? null : fields.get(lowerCaseName);
	}

	/** The type of the given id, or null. */
	public FeatureType getType(String typeId) {
		for (int i = 0; types != null && i < types.length; i++) {
			if (types[i].getId() != null && types[i].getId().equals(typeId)) {
				return types[i];
			}
		}
		return null;
	}

	public FeatureType[] getTypes() {
		return types;
	}

	public String getTypeIdField() {
		return typeIdField;
	}

	public String getObjectIdField() {
		return objectIdField;
	}

	public String getDisplayField() {
		return displayField;
	}

	public EditFieldsInfo getEditFieldsInfo() {
		return editFieldsInfo;
	}

	public boolean hasAttachments() {
		return hasAttachments;
	}

	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	public DrawingInfo getDrawingInfo() {
		return drawingInfo;
	}
}
