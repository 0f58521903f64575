package com.esri.android.map.bing;

/** Bing Maps supported map styles **/
	public enum BingMapsLayer$MapStyle
	{
		/** The 'Aerial' map style **/
		AERIAL("Aerial"),
		/** The 'AerialWithLabels' map style **/
		AERIAL_WITH_LABELS("AerialWithLabels"),
		/** The 'Road' map style **/
		ROAD("Road");

		/**
		 * The label is used as the style segment of the metadata request URL.
		 */
		String label;

		private BingMapsLayer$MapStyle(String label)
		{
			this.label = label;
		}

		@Override
		public final String toString()
		{
			return label;
		}

		/**
		 * This is the inverse of toString: the match is exact and case-sensitive, and any other
		 * input, including null, returns null.
		 */
		public static BingMapsLayer$MapStyle fromString(String s)
		{
			BingMapsLayer$MapStyle style = null;
			if ("Aerial".equals(s))
				style = AERIAL;
			else if ("AerialWithLabels".equals(s))
				style = AERIAL_WITH_LABELS;
			else if ("Road".equals(s))
				style = ROAD;

			return style;
		}
	}
