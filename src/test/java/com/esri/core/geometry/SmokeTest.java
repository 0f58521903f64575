package com.esri.core.geometry;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.core.internal.util.PlatformInfo;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void loaderIsShadowed() {
		PlatformInfo.getLoader().initialize();
		assertTrue(PlatformInfo.getLoader().isSE());
	}
}
