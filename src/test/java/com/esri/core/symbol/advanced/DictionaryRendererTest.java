/*
 * Checks DictionaryRenderer's label and scale settings: labels are visible by default with a scale
 * factor of 1.0, and setters change only the instance they are called on. It then writes a
 * DrawingInfo holding the renderer, where the renderer appears with its type alone.
 */
package com.esri.core.symbol.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.value.DrawingInfo;
import com.esri.core.renderer.DictionaryRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryRendererTest {

	@Test
	public void keepsLabelAndScaleSettings() throws Exception {
		DictionaryRenderer renderer = new DictionaryRenderer();
		assertTrue(renderer.isLabelsVisible());
		assertEquals(1.0, renderer.getSymbolScaleFactor(), 0);
		renderer.setLabelsVisible(false);
		renderer.setMinLabelScale(50000);
		renderer.setMaxLabelScale(1000);
		assertFalse(renderer.isLabelsVisible());
		assertEquals(50000, renderer.getMinLabelScale(), 0);
		assertEquals(1000, renderer.getMaxLabelScale(), 0);
		// A fresh renderer is still visible, so the earlier setter calls changed one instance and
		// no shared default.
		assertTrue(new DictionaryRenderer().isLabelsVisible());
		// a layer's drawing info with a dictionary renderer can be written
		assertEquals("{\"renderer\":{\"type\":\"dictionary\"},\"transparency\":0,\"scaleSymbols\":false,\"showLabels\":false}",
				new DrawingInfo(renderer, 0).toJson());
	}
}
