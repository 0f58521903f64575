/*
 * Holds one map-service layer's description, filled by fromJson, which walks a single JSON object
 * member by member. Nested values go to static helpers: parseField turns each field entry into a
 * Field with a numeric type code, and parseType reads feature types through parseDomain and
 * parseTemplate. Every helper expects the parser on the value's first token and leaves it on that
 * value's last token, which keeps the outer loop in step. While fields are read, each one is also
 * indexed by lower-cased name for getField. The first OID field fills objectIdField when no
 * objectIdField member came earlier.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.RangeDomain;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of one layer of a map service: the summary entry of the service's "layers"
 * (id, name, parent, default visibility, scales) or the full resource {service}/{id}?f=json, which
 * adds the geometry type, fields, feature types with their templates, edit fields, attachments and
 * drawing info.
 */
public class LayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field type names, in the order of their codes 10, 20, 30 ... (see {@link Field#getFieldType()}).
	 */
	private static final List<String> FIELD_TYPES = Arrays.asList("esriFieldTypeSmallInteger",
			"esriFieldTypeInteger", "esriFieldTypeSingle", "esriFieldTypeDouble", "esriFieldTypeDate",
			"esriFieldTypeString", "esriFieldTypeOID", "esriFieldTypeGeometry", "esriFieldTypeBlob",
			"esriFieldTypeRaster", "esriFieldTypeGUID", "esriFieldTypeGlobalID", "esriFieldTypeXML");

	/**
	 * The code of esriFieldTypeOID: its index 6 in FIELD_TYPES, plus one, times ten gives 70.
	 */
	private static final int OID_TYPE = 70;

	String url;

	int id;

	String name;

	Geometry.Type geometryType;

	/**
	 * minScale and maxScale stay 0 when the JSON leaves them out, unlike the NaN defaults of the
	 * service-level classes.
	 */
	double minScale;

	double maxScale;

	boolean defaultVisibility = true;

	/**
	 * Stays -1 when the JSON has neither parentLayerId nor a parentLayer object.
	 */
	int parentLayerId = -1;

	String displayField;

	String typeIdField;

	String objectIdField;

	boolean hasAttachments;

	Field[] fields;

	/**
	 * The fields by lower-cased name.
	 */
	final Map<String, Field> fieldIndex = new HashMap<String, Field>();

	FeatureType[] types;

	EditFieldsInfo editFieldsInfo;

	DrawingInfo drawingInfo;

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	public double getMinScale() {
		return minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public boolean isDefaultVisibility() {
		return defaultVisibility;
	}

	/**
	 * -1 for a top-level layer.
	 */
	public int getParentLayerId() {
		return parentLayerId;
	}

	public String getDisplayField() {
		return displayField;
	}

	public String getTypeIdField() {
		return typeIdField;
	}

	public String getObjectIdField() {
		return objectIdField;
	}

	public boolean hasAttachments() {
		return hasAttachments;
	}

	public Field[] getFields() {
		return fields;
	}

	/**
	 * The field with the given lower-cased name.
	 */
	public Field getField(String lowerCaseName) {
		// The key is matched as given, so callers must lower-case the name first. The index is
		// built with toLowerCase() in the default locale.
		return fieldIndex.get(lowerCaseName);
	}

	public FeatureType[] getTypes() {
		return types;
	}

	/**
	 * The feature type with the given id.
	 */
	public FeatureType getType(String typeId) {
		// Ids are compared with equals, so a null typeId matches nothing. The result is null when
		// types is null or nothing matches; with duplicate ids, the first wins.
		for (int i = 0; types != null && i < types.length; i++) {
			if (types[i].getId() != null && types[i].getId().equals(typeId))
				return types[i];
		}
		return null;
	}

	public EditFieldsInfo getEditFieldsInfo() {
		return editFieldsInfo;
	}

	public DrawingInfo getDrawingInfo() {
		return drawingInfo;
	}

	/**
	 * Reads the layer object the parser is on (a fresh parser is moved to its first token).
	 * 
	 * @param url the layer's URL, or null
	 */
	public static LayerInfo fromJson(JsonParser jp, String url) throws IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		if (!JsonSupport.isObjectStart(jp))
			throw new IOException("The layer description is not a JSON object");
		LayerInfo info = new LayerInfo();
		info.url = url;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String n = jp.getCurrentName();
			jp.nextToken();
			// Both parentLayerId and parentLayer set parentLayerId, so whichever comes later wins.
			// A parentLayer object without an id gives -1.
			if ("id".equals(n))
				info.id = jp.getIntValue();
			else if ("name".equals(n))
				info.name = jp.getText();
			else if ("geometryType".equals(n))
				info.geometryType = toGeometryType(jp.getText());
			else if ("minScale".equals(n))
				info.minScale = jp.getDoubleValue();
			else if ("maxScale".equals(n))
				info.maxScale = jp.getDoubleValue();
			else if ("defaultVisibility".equals(n))
				info.defaultVisibility = jp.getBooleanValue();
			else if ("parentLayerId".equals(n))
				info.parentLayerId = jp.getIntValue();
			else if ("parentLayer".equals(n) && jp.getCurrentToken() == JsonToken.START_OBJECT)
				info.parentLayerId = JsonSupport.readInt(JsonSupport.readTree(jp), "id", -1);
			else if ("displayField".equals(n))
				info.displayField = jp.getText();
			else if ("typeIdField".equals(n))
				info.typeIdField = jp.getText();
			else if ("objectIdField".equals(n))
				info.objectIdField = jp.getText();
			else if ("hasAttachments".equals(n))
				info.hasAttachments = jp.getBooleanValue();
			else if ("fields".equals(n) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Field> list = new ArrayList<Field>();
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Field field = parseField(jp);
					list.add(field);
					// When two fields share a lower-cased name, the later one replaces the earlier
					// in the index, though both stay in fields.
					info.fieldIndex.put(field.getName().toLowerCase(), field);
					// The OID fallback applies only when no objectIdField member came before
					// fields; an objectIdField member that comes after fields overwrites it.
					if (info.objectIdField == null && field.getFieldType() == OID_TYPE)
						info.objectIdField = field.getName();
				}
				// An empty JSON array gives an empty array, not null. A layer without a fields
				// member keeps fields null.
				info.fields = list.toArray(new Field[0]);
			} else if ("types".equals(n) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<FeatureType> list = new ArrayList<FeatureType>();
				// The loop ends on the array's END_ARRAY, which is where the outer loop expects
				// the parser to be.
				while (jp.nextToken() == JsonToken.START_OBJECT)
					list.add(parseType(jp));
				info.types = list.toArray(new FeatureType[0]);
			} else if ("editFieldsInfo".equals(n) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
				Map<String, Object> m = new HashMap<String, Object>();
				// Members missing from the object give null arguments to EditFieldsInfo.
				JsonSupport.parseMap(jp, m);
				info.editFieldsInfo = new EditFieldsInfo((String) m.get("creationDateField"),
						(String) m.get("creatorField"), (String) m.get("editDateField"),
						(String) m.get("editorField"));
			} else if ("drawingInfo".equals(n))
				info.drawingInfo = DrawingInfo.parse(jp);
			else
				jp.skipChildren();
		}
		return info;
	}

	static Geometry.Type toGeometryType(String esriType) {
		// A constant X matches the text "esriGeometryX" in any letter case. An unknown or null
		// name gives null, because equalsIgnoreCase(null) is false.
		for (Geometry.Type t : Geometry.Type.values()) {
			if (("esriGeometry" + t.name()).equalsIgnoreCase(esriType))
				return t;
		}
		return null;
	}

	/**
	 * A field {name,type,alias,length,nullable,domain}; the type name becomes its code.
	 */
	static Field parseField(JsonParser jp) throws IOException {
		String name = null, alias = null;
		// 60 is the esriFieldTypeString code, used when the entry has no type member. length stays
		// -1 when absent.
		int fieldType = 60, length = -1;
		boolean nullable = true;
		Domain domain = null;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String n = jp.getCurrentName();
			jp.nextToken();
			// The type code is (index in FIELD_TYPES + 1) * 10. For example, "esriFieldTypeDouble"
			// at index 3 gives 40, and an unknown name gives indexOf -1 and so code 0.
			if ("name".equals(n))
				name = jp.getText();
			else if ("alias".equals(n))
				alias = jp.getText();
			else if ("type".equals(n))
				fieldType = (FIELD_TYPES.indexOf(jp.getText()) + 1) * 10;
			else if ("length".equals(n))
				length = jp.getIntValue();
			else if ("nullable".equals(n))
				nullable = jp.getBooleanValue();
			else if ("domain".equals(n))
				domain = parseDomain(jp);
			else
				jp.skipChildren();
		}
		// The alias falls back to the name when the entry has none.
		return new Field(name, alias == null ? name : alias, fieldType, length, nullable, domain);
	}

	/**
	 * A coded value, range or inherited domain; null for a JSON null or an unknown type.
	 */
	static Domain parseDomain(JsonParser jp) throws IOException {
		// A null or other scalar value is a single token, so skipChildren does nothing and the
		// parser stays on it. An array is skipped whole.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		// The domain is read as a tree, so "type", "name" and the values can be looked up in any
		// order.
		JsonNode node = JsonSupport.readTree(jp);
		String type = JsonSupport.readString(node, "type");
		String name = JsonSupport.readString(node, "name");
		if ("codedValue".equals(type)) {
			// The LinkedHashMap keeps the codes in JSON order. A repeated code keeps its first
			// position but takes the last name.
			LinkedHashMap<String, String> codes = new LinkedHashMap<String, String>();
			if (node.get("codedValues") != null) {
				for (JsonNode code : node.get("codedValues"))
					codes.put(JsonSupport.readString(code, "code"), JsonSupport.readString(code, "name"));
			}
			return new CodedValueDomain(name, codes);
		} else if ("range".equals(type) && node.get("range") != null && node.get("range").size() == 2) {
			return new RangeDomain(name, node.get("range").get(0).asDouble(), node.get("range").get(1)
					.asDouble());
		} else if ("inherited".equals(type)) {
			return new InheritedDomain(name);
		}
		return null;
	}

	/**
	 * A feature type {id,name,domains:{field:domain},templates:[...]}.
	 */
	static FeatureType parseType(JsonParser jp) throws IOException {
		String typeId = null, name = null;
		// Keyed by field name in JSON order. A domain that is null or of an unknown type is stored
		// as a null value, not left out.
		LinkedHashMap<String, Domain> domains = new LinkedHashMap<String, Domain>();
		ArrayList<FeatureTemplate> templates = new ArrayList<FeatureTemplate>();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String n = jp.getCurrentName();
			jp.nextToken();
			if ("id".equals(n))
				typeId = jp.getText();
			else if ("name".equals(n))
				name = jp.getText();
			else if ("domains".equals(n) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
				// Each pass starts on a field name and steps onto its domain value, as the outer
				// loop does for members.
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String field = jp.getCurrentName();
					jp.nextToken();
					domains.put(field, parseDomain(jp));
				}
			} else if ("templates".equals(n) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.START_OBJECT)
					templates.add(parseTemplate(jp));
			} else
				jp.skipChildren();
		}
		return new FeatureType(typeId, name, domains, templates.toArray(new FeatureTemplate[0]));
	}

	/**
	 * A template {name,description,prototype:{attributes:{...}},drawingTool}.
	 */
	static FeatureTemplate parseTemplate(JsonParser jp) throws IOException {
		String name = null, description = null;
		// Only the prototype's "attributes" members land here. Other prototype members, such as a
		// geometry, are skipped. Without attributes the map stays empty rather than null.
		Map<String, Object> prototype = new LinkedHashMap<String, Object>();
		FeatureTemplate.DRAWING_TOOL tool = FeatureTemplate.DRAWING_TOOL.NONE;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String n = jp.getCurrentName();
			jp.nextToken();
			if ("name".equals(n))
				name = jp.getText();
			else if ("description".equals(n))
				description = jp.getText();
			else if ("prototype".equals(n) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String member = jp.getCurrentName();
					jp.nextToken();
					if ("attributes".equals(member))
						JsonSupport.parseMap(jp, prototype);
					else
						jp.skipChildren();
				}
			} else if ("drawingTool".equals(n)) {
				String text = jp.getText();
				// The tool is chosen by the suffix of the text: Point gives POINT, Line or
				// Freehand gives LINE, and Polygon gives POLYGON. Any other text keeps NONE,
				// including a JSON null, whose text is "null".
				tool = text.endsWith("Point") ? FeatureTemplate.DRAWING_TOOL.POINT
						: text.endsWith("Line") || text.endsWith("Freehand") ? FeatureTemplate.DRAWING_TOOL.LINE
								: text.endsWith("Polygon") ? FeatureTemplate.DRAWING_TOOL.POLYGON : tool;
			} else
				jp.skipChildren();
		}
		return new FeatureTemplate(name, description, prototype, tool);
	}
}
