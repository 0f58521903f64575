/*
 * Checks that PopupInfo.fromJson reads a popup definition: title, attachments flag, field infos
 * with number and date formats, and image and chart media. Unknown keys holding nested content are
 * passed over. Number formats give text for numeric values, and a top-level array is refused with
 * EsriServiceException.
 */
package com.esri.core.map.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupInfoJsonTest {

	@Test
	public void popupDefinitionFromJsonFormatsValues() throws Exception {
		// The parser is given without a nextToken call, and the "extra" key holds an array with an
		// object inside it, which the reader has to step over to reach fieldInfos.
		PopupInfo info = PopupInfo.fromJson(JsonSupport.createParser("{\"title\":\"Road {NAME}\",\"extra\":{\"a\":[1,{}]},"
				+ "\"fieldInfos\":[{\"fieldName\":\"POP\",\"label\":\"Population\",\"format\":{\"places\":2,\"digitSeparator\":true},"
				+ "\"isEditable\":true},{\"fieldName\":\"D\",\"visible\":false,\"format\":{\"dateFormat\":\"shortDate\"}}],"
				+ "\"showAttachments\":true,\"mediaInfos\":[{\"title\":\"pic\",\"type\":\"image\",\"value\":{\"sourceURL\":\"http://h/{NAME}.png\"}},"
				+ "{\"type\":\"pieChart\",\"value\":{\"fields\":[\"A\",\"B\"],\"normalizeField\":\"T\"}}]}"));

		// The title keeps its {NAME} placeholder as written; nothing is substituted while reading.
		assertEquals("Road {NAME}", info.getTitle());
		assertTrue(info.isShowAttachments());
		PopupFieldInfo pop = info.getFieldInfo("POP");
		assertEquals("Population", pop.getLabel());
		assertTrue(pop.isEditable());
		// places 2 with digitSeparator gives two decimals and grouping, so 1234.5 becomes
		// "1,234.50".
		assertEquals("1,234.50", pop.getFormat().formattedValue(1234.5));
		// With 0 places and no separator, the long 12 is written as "12".
		assertEquals("12", new PopupNumberFormatValue(0, false).formattedValue(12L));
		PopupFieldInfo date = info.getFieldInfo("D");
		assertFalse(date.isVisible());
		// shortDate is compared with MM/dd/yyyy formatted in the same default time zone, so the
		// test holds in any zone.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(0L)), date.getFormat().formattedValue(0L));

		PopupMediaInfo[] media = info.getMediaInfos();
		assertEquals(PopupMediaInfo$MEDIA_TYPE.IMAGE, media[0].getType());
		assertEquals("http://h/{NAME}.png", ((PopupImageMediaValue) media[0].getValue()).getSourceURL());
		assertEquals(PopupMediaInfo$MEDIA_TYPE.PIECHART, media[1].getType());
		PopupChartMediaValue chart = (PopupChartMediaValue) media[1].getValue();
		assertEquals("B", chart.getFields()[1]);
		assertEquals("T", chart.getNormalizeField());
	}

	/**
	 * A definition whose top level is an array and not an object must throw EsriServiceException.
	 */
	@Test(expected = EsriServiceException.class)
	public void popupDefinitionMustBeAnObject() throws Exception {
		PopupInfo.fromJson(JsonSupport.createParser("[{\"title\":\"x\"}]"));
	}
}
