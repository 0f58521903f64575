package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Helper to create subclass instance based on json payload. 
 */
public class SymbolHelper {

	/**
	 * Create a instance of subclass based json payload.
	 * @param json the parser positioned on the symbol
	 * @return Symbol, or null if the symbol cannot be parsed or its type is unknown
	 */
	public static Symbol createSymbol(JsonParser json) {
		try {
			// Input not positioned at an object start throws here. The catch below turns that into
			// a null result.
			if (!JsonSupport.isObjectStart(json)) {
				throw new EsriServiceException("This symbol cannot be parsed.");
			}
			JsonNode node = JsonSupport.readTree(json);
			JsonNode typeNode = node.get("type");
			// A missing "type", a non-text "type" (getTextValue gives null) or an unlisted type
			// name all end with null.
			if (typeNode != null) {
				String type = typeNode.getTextValue();
				if (type != null) {						
					if (PictureMarkerSymbol.TYPE.equals(type))
						return new PictureMarkerSymbol(node);						
					if (SimpleFillSymbol.TYPE.equals(type))
						return new SimpleFillSymbol(node);
					if (SimpleLineSymbol.TYPE.equals(type))
						return new SimpleLineSymbol(node);
					if (SimpleMarkerSymbol.TYPE.equals(type))
						return new SimpleMarkerSymbol(node);
					if (TextSymbol.TYPE.equals(type))
						return new TextSymbol(node);
					if (MultiLayerSymbol.TYPE.equals(type))
						return new MultiLayerSymbol(node);
				}
			}
		} catch (Exception e) {
			// Any failure, including an exception from a symbol constructor, is printed and
			// becomes a null return, so callers must check for null.
			e.printStackTrace();
		}
		return null;
	}	
}
