package com.esri.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.LinkedHashMap;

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
		lockIds[0] = 5;
		assertEquals(p, copy);
		p.getBandIds()[0] = 9;
		assertNotEquals(p, copy);
		assertEquals(2, copy.getBandIds()[0]);

		assertEquals(ImageServiceParameters$IMAGE_FORMAT.JPG_PNG, copy.getFormat());
		assertEquals("jpgpng", copy.getFormat().toString());
		assertNull(ImageServiceParameters$IMAGE_FORMAT.fromString("JPGPNG"));
		assertEquals("RSP_BilinearInterpolation", copy.getInterpolation().toString());
		assertEquals("U8", copy.getPixelType().toString());
	}

	@Test
	public void domainsAnswerForTheirValues() {
		LinkedHashMap<String, String> codes = new LinkedHashMap<String, String>();
		codes.put("1", "Paved");
		codes.put("2", "Dirt");
		CodedValueDomain coded = new CodedValueDomain("surface", codes);
		codes.clear();
		assertEquals("Dirt", coded.getCodedValues().get("2"));
		assertEquals("[1, 2]", coded.getCodedValues().keySet().toString());

		RangeDomain range = new RangeDomain("lanes", 1, 5);
		assertEquals(4, range.getMaxValue() - range.getMinValue(), 0);

		InheritedDomain inherited = new InheritedDomain("d");
		assertEquals("inherited", inherited.getType());
		assertEquals("InheritedDomain [domainName=d]", inherited.toString());
	}
}
