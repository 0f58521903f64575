package com.esri.core.renderer;

import com.esri.android.io.IoHelper;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Renderer using a predefined set of intervals and predetermined symbols to
 * render graphics with. Other properties include a default symbol.
 */
public class ClassBreaksRenderer implements Renderer<Graphic> {

	private static final long serialVersionUID = 1L;

	/*
	 * Creates a renderer from its JSON node.
	 */
	public ClassBreaksRenderer(JsonNode json) throws IOException {
		if (json != null) {
			JsonNode fieldNode = json.get("field");
			if (fieldNode != null && !fieldNode.isNull()) {
				this.field = fieldNode.getTextValue();
			}

			JsonNode minValueNode = json.get("minValue");
			if (minValueNode != null && !minValueNode.isNull()) {
				minValue = minValueNode.getDoubleValue();
			}

			JsonNode defaultSymbolNode = json.get("defaultSymbol");
			if (defaultSymbolNode != null && defaultSymbolNode.isObject()) {
				defaultSymbol = IoHelper.parseSymbol(defaultSymbolNode);
			}

			JsonNode classBreakInfosArrayNode = json.get("classBreakInfos");
			if (classBreakInfosArrayNode != null
					&& !classBreakInfosArrayNode.isNull()
					&& classBreakInfosArrayNode.isArray()) {
				for (JsonNode node : classBreakInfosArrayNode) {
					ClassBreak classBreak = new ClassBreak(node);
					// Breaks are keyed by their max value: a later entry with the same
					// classMaxValue replaces an earlier one, and a break lacking it is keyed 0.0.
					classBreakInfos.put(classBreak.classMaxValue,
							classBreak);
				}
			}
		}
	}

	/**
	 * Kept sorted by ascending max value; the ceiling lookup in getSymbol and the order of toJson
	 * output depend on this.
	 */
	TreeMap<Double, ClassBreak> classBreakInfos = new TreeMap<Double, ClassBreak>();

	double minValue;

	/**
	 * The name of the attribute field to use to get the value of the
	 * attribute field to looking for in this renderer's intervals.
	 */
	String field;

	/**
	 * The default symbol of the renderer.
	 */
	Symbol defaultSymbol = null;

	/**
	 * Default constructor
	 */
	public ClassBreaksRenderer() {
	}

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// Each break covers values up to and including its max value. With breaks at 10, 20 and
		// 30, a value of 15 or 20 picks the break at 20, 5 picks 10, and 31 finds no break and
		// yields the default symbol.
		Object attributeValue = graphic.getAttributeValue(field);

		ClassBreak pickClassBreakInfo = null;
		if (attributeValue != null) {
			String s = attributeValue.toString();
			// The attribute's string form is parsed as a double, so a non-numeric value throws
			// NumberFormatException; a null attribute value gives the default symbol.
			Double numberValue = Double.valueOf(s);
			// the first class break whose max value is not below the attribute value
			SortedMap<Double, ClassBreak> tailMap = classBreakInfos
					.tailMap(numberValue);
			if (tailMap != null && !tailMap.isEmpty()) {
				Double firstKey = tailMap.firstKey();
				pickClassBreakInfo = classBreakInfos.get(firstKey);
			}
			if (pickClassBreakInfo != null)
				return pickClassBreakInfo.getSymbol();
		}

		return defaultSymbol;
	}

	/**
	 * Returns the field name of this renderer that is used to obtain the attribute
	 * value of the graphic.
	 * 
	 * @return a String that represents the field to render.
	 */
	public String getField() {
		return field;
	}

	/**
	 * Sets the field name that will be used by this renderer to obtain the attribute
	 * value of the graphic.
	 * 
	 * @param field
	 *            a String value that specifies the field to render.
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * Returns the min class break value.
	 * 
	 * @return the min class break value to render.
	 */
	public double getMinValue() {
		return minValue;
	}

	/**
	 * Sets the min class break value.
	 * 
	 * @param value
	 *            a double value that specifies the min class break value to
	 *            render.
	 */
	public void setMinValue(double value) {
		this.minValue = value;
	}

	/**
	 * Returns all class breaks in this renderer.
	 * 
	 * @return a TreeMap that represents all class breaks in this renderer.
	 */
	public TreeMap<Double, ClassBreak> getClassBreakInfos() {
		// Returns the internal map itself, not a copy; changes made through it change this
		// renderer.
		return this.classBreakInfos;
	}

	/**
	 * Sets the class breaks in this renderer.
	 * 
	 * @param classInfos
	 *            a TreeMap that specifies the class breaks in this renderer.
	 */
	public void setClassBreakInfos(TreeMap<Double, ClassBreak> classInfos) {
		// Stored by reference. Each key should equal its break's classMaxValue, since
		// addClassBreak and removeClassBreak look breaks up by that value.
		this.classBreakInfos = classInfos;
	}

	/**
	 * Adds a class break to this renderer.
	 * 
	 * @param classBreakInfo
	 *            a ClassBreak instance to add.
	 * @return true if a class break with the same max value was replaced.
	 */
	public boolean addClassBreak(ClassBreak classBreakInfo) {
		if (classBreakInfo == null)
			return false;
		// TreeMap.put returns the previous entry for the key, so true means a break with the same
		// max value was replaced.
		if (classBreakInfos.put(classBreakInfo.classMaxValue, classBreakInfo) == null)
			return false;
		return true;
	}

	/**
	 * Removes the class break from this renderer, specified by a class break
	 * instance.
	 * 
	 * @param classBreakInfo
	 *            a ClassBreak instance to remove.
	 */
	public boolean removeClassBreak(ClassBreak classBreakInfo) {
		if (classBreakInfo == null)
			return false;
		// Removes whatever break sits under this max value, even if it is a different instance.
		ClassBreak classBreak = classBreakInfos
				.remove(classBreakInfo.classMaxValue);
		if (classBreak == null)
			return false;
		return true;
	}

	/**
	 * The rendering type.
	 */
	public final static String TYPE = "classBreaks";

	@Override
	public String toJson() throws IOException {
		StringWriter json_writer = new StringWriter();
		JsonGenerator jsonGen = JsonSupport.createGenerator(json_writer);

		jsonGen.writeStartObject();

		JsonSupport.writeString(jsonGen, "type", TYPE);

		jsonGen.writeStringField("field", field);
		jsonGen.writeNumberField("minValue", minValue);
		jsonGen.writeFieldName("classBreakInfos");
		jsonGen.writeStartArray();

		// Array elements are written raw, which the generator does not track, so commas between
		// them are added by hand.
		boolean first = true;
		// Elements come out in ascending max value order.
		for (ClassBreak classBreak : classBreakInfos.values()) {
			if (first == true)
				first = false;
			else
				jsonGen.writeRaw(",");

			jsonGen.writeRaw(classBreak.toJson());
		}

		jsonGen.writeEndArray();

		// The default symbol is written only when set, with the colon added by hand because the
		// value goes in raw.
		if (defaultSymbol != null) {
			jsonGen.writeFieldName("defaultSymbol");
			jsonGen.writeRaw(':');
			jsonGen.writeRaw(defaultSymbol.toJson());
		}

		jsonGen.writeEndObject();
		jsonGen.close();
		return json_writer.toString();

	}

	public List<FeatureTemplate> toTemplates(Geometry.Type t) {
		ArrayList<FeatureTemplate> res = new ArrayList<FeatureTemplate>();

		FeatureTemplate.DRAWING_TOOL drawingTool = JsonSupport.toDrawingTool(t);
		// Always exactly one template, built from the field and TYPE with an empty attribute map,
		// whatever the class breaks are.
		res.add(new FeatureTemplate(field, ClassBreaksRenderer.TYPE,
				new HashMap<String, Object>(), drawingTool));

		return res;
	}

	/**
	 * Returns the default symbol of the renderer.
	 * 
	 * @return a Symbol instance that represents the default symbol.
	 */
	public Symbol getDefaultSymbol() {
		return defaultSymbol;
	}

	/**
	 * Sets the default symbol of the renderer.
	 * 
	 * @param defaultSymbol
	 *            a Symbol to use as the default symbol.
	 */
	public void setDefaultSymbol(Symbol defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

}
