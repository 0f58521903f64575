package com.esri.core.internal.value;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.internal.value.RampDefinition.Algorithm;

/**
 * Binds two colors into a color ramp using an algorithm.
 */
public class AlgorithmicColorRamp extends ColorRamp {
	private RampDefinition ramp;

	public AlgorithmicColorRamp(int fromColor, int toColor, Algorithm algorithm) {
		// The type "algorithmic" is what RampSymbol checks to rebuild this class from JSON.
		super("algorithmic");
		ramp = new RampDefinition(fromColor, toColor, algorithm);
	}

	/**
	 * Keeps the given definition by reference, so setters here also change the caller's object.
	 */
	public AlgorithmicColorRamp(RampDefinition ramp) {
		super("algorithmic");
		this.ramp = ramp;
	}

	public AlgorithmicColorRamp(JsonNode node) {
		super(node);
		// A missing color defaults to 0.
		int fromColor = JsonSupport.readColor(node, "fromColor", 0);
		int toColor = JsonSupport.readColor(node, "toColor", 0);

		// A missing or unrecognized algorithm name leaves the algorithm null.
		Algorithm alg = Algorithm.fromString(JsonSupport.readString(node, "algorithm"));
		this.ramp = new RampDefinition(fromColor, toColor, alg);
	}

	/**
	 * Start color.
	 * 
	 * @return the fromColor.
	 */
	public int getFromColor() {
		return ramp.getFromColor();
	}

	/**
	 * Sets start color.
	 * 
	 * @param fromColor the fromColor to set
	 */
	public void setFromColor(int fromColor) {
		ramp.setFromColor(fromColor);
	}

	/**
	 * End color.
	 * 
	 * @return the toColor
	 */
	public int getToColor() {
		return ramp.getToColor();
	}

	/**
	 * @param toColor the toColor to set
	 */
	public void setToColor(int toColor) {
		ramp.setToColor(toColor);
	}

	/**
	 * @return the algorithm
	 */
	public Algorithm getAlgorithm() {
		return ramp.getAlgorithm();
	}

	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(Algorithm algorithm) {
		ramp.setAlgorithm(algorithm);
	}
	
	@Override
	protected void writeFields(JsonGenerator gen) throws IOException {
		// The base class writes type first, then the ramp adds colors and algorithm.
		super.writeFields(gen);
		ramp.writeFields(gen);
	}
}
