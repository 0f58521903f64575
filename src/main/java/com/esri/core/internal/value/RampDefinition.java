/*
 * Holds a color ramp's start and end colors and interpolation algorithm, and writes them as three
 * JSON fields. Algorithm maps each constant to its JSON string and back.
 */
package com.esri.core.internal.value;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

import com.esri.core.internal.util.JsonSupport;

public class RampDefinition {

	private int					fromColor;
	private int					toColor;
	private Algorithm			algorithm;

	public RampDefinition(int fromColor, int toColor, Algorithm algorithm) {
		this.fromColor = fromColor;
		this.toColor = toColor;
		this.algorithm = algorithm;
	}

	public int getFromColor() {
		return fromColor;
	}

	public void setFromColor(int fromColor) {
		this.fromColor = fromColor;
	}

	public int getToColor() {
		return toColor;
	}

	public void setToColor(int toColor) {
		this.toColor = toColor;
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Writes no braces, so it must be called between the caller's start and end of an object.
	 */
	protected void writeFields(JsonGenerator gen) throws IOException {
		JsonSupport.writeColor(gen, "fromColor", fromColor);
		JsonSupport.writeColor(gen, "toColor", toColor);
		// algorithm must be non-null here or getValue throws NullPointerException; fromString
		// gives null for unknown text, so such input fails at this point.
		gen.writeStringField("algorithm", algorithm.getValue());
	}

	/**
	 * Enumeration of algorithms available for interpolating the colors.
	 */
	public enum Algorithm {
		/**
	     * HSV algorithm.
	     */
		HSV("esriHSVAlgorithm"), 
		
		/**
		 * CIE Lab algorithm.
		 */
		CIELab("esriCIELabAlgorithm"), 
		
		/**
		 * Lab LCh algorithm.
		 */
		LabLCh("esriLabLChAlgorithm");
		
		String	value;

		private Algorithm(String type) {
			this.value = type;
		}

		public final String getValue() {
			return value;
		}
		
		@Override
		public final String toString() {
			return value;
		}
		
		/**
		 * Exact, case-sensitive match; any other string, null included, gives null.
		 */
		public static Algorithm fromString(String val) {
			Algorithm ret = null;
			if ("esriHSVAlgorithm".equals(val)) {
				ret = HSV;
			}
			else if ("esriCIELabAlgorithm".equals(val)) {
				ret = CIELab;
			}
			else if ("esriLabLChAlgorithm".equals(val)) {
				ret = LabLCh;
			}
			return ret;
		}
	}
}
