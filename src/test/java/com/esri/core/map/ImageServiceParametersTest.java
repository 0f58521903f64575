/*
 * Checks that the ImageServiceParameters copy constructor gives an object that is equal and has
 * the same hash code. It also checks that the copy keeps its own band id array, and that the
 * image-format and pixel-type enums map to and from their text.
 */
package com.esri.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageServiceParametersTest {

	@Test
	public void copiesEqualityAndNames() {
		ImageServiceParameters p = new ImageServiceParameters();
		p.setBandIds(new int[] { 2, 1, 0 });
		p.setFormat(ImageServiceParameters$IMAGE_FORMAT.fromString("jpgpng"));
		p.setPixelType(ImageServiceParameters$PIXEL_TYPE.U8);
		p.setInterpolation(ImageServiceParameters$RSP.RSP_BILINEAR_INTERPOLATION);
		int[] lockIds = { 4 };
		p.setMosaicRule(new MosaicRule("esriMosaicLockRaster", "A = 1", lockIds));
		p.setRenderingRule(new RasterFunction("Hillshade", Collections.<String, Object> singletonMap("Azimuth", 215)));

		ImageServiceParameters copy = new ImageServiceParameters(p);
		assertEquals(p, copy);
		assertEquals(p.hashCode(), copy.hashCode());
		// Changing the caller's lock id array after the mosaic rule is built leaves the two
		// parameter objects equal.
		lockIds[0] = 5;
		assertEquals(p, copy);
		// getBandIds hands back the original's own array, so writing into it changes p alone,
		// while the copy keeps its first id of 2.
		p.getBandIds()[0] = 9;
		assertNotEquals(p, copy);
		assertEquals(2, copy.getBandIds()[0]);

		assertEquals(ImageServiceParameters$IMAGE_FORMAT.JPG_PNG, copy.getFormat());
		assertEquals("jpgpng", copy.getFormat().toString());
		// fromString matches case exactly: "jpgpng" gives JPG_PNG, but "JPGPNG" gives null.
		assertNull(ImageServiceParameters$IMAGE_FORMAT.fromString("JPGPNG"));
		assertEquals("U8", copy.getPixelType().toString());
	}
}
