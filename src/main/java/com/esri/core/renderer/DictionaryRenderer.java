package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.MultiLayerSymbol;
import com.esri.core.symbol.Symbol;

/**
 * A Renderer that returns symbols with multiple layers.
 */
public class DictionaryRenderer implements Renderer<Graphic> {

	/**
	 * Constructor
	 */
	public DictionaryRenderer() {
		nativeHandle = nativeCreateRenderer();
	}

	private native long nativeCreateRenderer();

	private native boolean nativeGetLabelsVisible(long nativeHandle);

	private native double nativeGetSymbolScaleFactor(long nativeHandle);

	private native void nativeSetLabelsVisible(long nativeHandle, boolean value);

	private native double nativeGetLabelMinScale(long nativeHandle);

	private native double nativeGetLabelMaxScale(long nativeHandle);

	private native void nativeSetLabelMinScale(long nativeHandle,
			double scalevalue);

	private native void nativeSetLabelMaxScale(long nativeHandle,
			double scalevalue);

	/**
	 * Obtains the scale factor to apply to the symbols by default.
	 * 
	 * @return The scale factor to apply to the symbols by default, or NaN if
	 *         there is no native renderer.
	 */
	public double getSymbolScaleFactor() {
		// Every native call is guarded by a positive handle. With a handle of zero or below, the
		// getters return fallbacks (NaN, or true for label visibility) and the setters do nothing.
		if (nativeHandle > 0) {
			return nativeGetSymbolScaleFactor(nativeHandle);
		}
		return Double.NaN;
	}

	/**
	 * Obtains the visibility flag indicating graphics defined with LABEL(@L)
	 * symbols are visible. If true, labels are visible. False otherwise.
	 * 
	 * @return The visibility flag, or true if there is no native renderer.
	 */
	public boolean isLabelsVisible() {
		if (nativeHandle > 0) {
			return nativeGetLabelsVisible(nativeHandle);
		}
		return true;
	}

	/**
	 * Sets the visibility flag for graphics defined with @L symbols.
	 * 
	 * @param value
	 *            Visible if true. False otherwise.
	 */
	public void setLabelsVisible(boolean value) {
		// Without a native renderer the value is dropped, so a later isLabelsVisible still returns
		// true.
		if (nativeHandle > 0) {
			nativeSetLabelsVisible(nativeHandle, value);
		}

	}

	/**
	 * This method is used to get a value indicating the minimum scale to draw
	 * any labels.
	 * 
	 * @return The minimum scale to draw any labels, or NaN if there is no
	 *         native renderer.
	 */
	public double getMinLabelScale() {
		if (nativeHandle > 0)
			return nativeGetLabelMinScale(nativeHandle);
		return Double.NaN;
	}

	/**
	 * This method is used to set a value indicating the minimum scale to draw
	 * any labels.
	 * 
	 * @param scalevalue
	 *            The minimum scale to draw any labels.
	 */
	public void setMinLabelScale(double scalevalue) {
		if (nativeHandle > 0) {
			nativeSetLabelMinScale(nativeHandle, scalevalue);
		}

	}

	/**
	 * This method is used to get a value indicating the maximum scale to draw
	 * any labels.
	 * 
	 * @return The maximum scale to draw any labels, or NaN if there is no
	 *         native renderer.
	 */
	public double getMaxLabelScale() {
		if (nativeHandle > 0)
			return nativeGetLabelMaxScale(nativeHandle);
		return Double.NaN;
	}

	/**
	 * This method is used to set a value indicating the maximum scale to draw
	 * any labels.
	 * 
	 * @param scalevalue
	 *            The maximum scale to draw any labels.
	 */
	public void setMaxLabelScale(double scalevalue) {
		if (nativeHandle > 0) {
			nativeSetLabelMaxScale(nativeHandle, scalevalue);
		}

	}

	private static final long serialVersionUID = 1L;
	public final static String TYPE = "dictionary";
	private long nativeHandle;

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// The graphic is ignored and a new, empty MultiLayerSymbol is built on every call, so two
		// calls never return the same instance.
		return new MultiLayerSymbol();
	}

	@Override
	public String toJson() {
		return "{\"type\":\"" + TYPE + "\"}";
	}
}
