/*
 * Parses one result object from the Bing Maps imagery metadata JSON into read-only fields.
 * BingMapsLayer takes the first parsed result, uses imageUrl as the layer URL and imageWidth and
 * imageHeight as the tile size. getTile then fills imageUrl's placeholders, picking a subdomain by
 * row modulo the subdomain count. fromJson must run before the getters return parsed values.
 */
package com.esri.android.map.bing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.bing.Result;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * 
 * This entity class is used to parse the answers of the Bing Maps REST imagery metadata service.
 * 
 */
public class BingMapsResult implements Result, Serializable
{
	private static final long serialVersionUID = 1L;

	private String imageUrl;
	/**
	 * Starts empty rather than null, so a response without subdomains makes getTile throw its own
	 * "no subdomains" exception.
	 */
	private String[] imageUrlSubdomains = new String[]{};
	private int imageWidth;
	private int imageHeight;
	private String vintageEnd;
	private String vintageStart;
	private int zoomMin;
	private int zoomMax;
	
	public String getImageUrl() 
	{
		return imageUrl;
	}
	
	public String[] getImageUrlSubdomains() 
	{
		return imageUrlSubdomains;
	}
	
	public int getImageWidth() 
	{
		return imageWidth;
	}
	
	public int getImageHeight() 
	{
		return imageHeight;
	}
	
	public String getVintageEnd() 
	{
		return vintageEnd;
	}
	
	public String getVintageStart() 
	{
		return vintageStart;
	}
	
	public int getZoomMin() 
	{
		return zoomMin;
	}
	
	public int getZoomMax() 
	{
		return zoomMax;
	}
	
	@Override
	public void fromJson(JsonParser jsonParser, int outSR) throws IOException 
	{
		if (!JsonSupport.isObjectStart(jsonParser))
		{
			throw new EsriServiceException("This response cannot be parsed.");
		}
		
		// Each pass reads a field name, then advances to that field's value; the loop ends at the
		// object's closing brace.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String field = jsonParser.getCurrentName();
			
			jsonParser.nextToken();
			
			if ("imageUrl".equals(field))
			{
				imageUrl = jsonParser.getText();
			}
			else if ("imageUrlSubdomains".equals(field))
			{
				ArrayList<String> list = new ArrayList<String>();
				
				// Expects the value to be an array and collects the text of every element up to
				// END_ARRAY; for example ["t0","t1"] gives two subdomains.
				while (jsonParser.nextToken() != JsonToken.END_ARRAY)
				{
					list.add(jsonParser.getText());
				}
				
				imageUrlSubdomains = list.toArray(new String[0]);
			}
			else if ("imageWidth".equals(field))
			{
				imageWidth = jsonParser.getIntValue();
			}
			else if ("imageHeight".equals(field))
			{
				imageHeight = jsonParser.getIntValue();
			}
			else if ("vintageStart".equals(field))
			{
				vintageStart = jsonParser.getText();
			}
			else if ("vintageEnd".equals(field))
			{
				vintageEnd = jsonParser.getText();
			}
			else if ("zoomMin".equals(field))
			{
				zoomMin = jsonParser.getIntValue();
			}
			else if ("zoomMax".equals(field))
			{
				zoomMax = jsonParser.getIntValue();
			}
			else
			{
				// Unknown fields are skipped; if the value is an object or array, skipChildren
				// moves past its whole content so the next pass lands on a field name.
				jsonParser.skipChildren();
			}
		}

	}



	@Override
	public String toString()
	{
		return "BingMapsResult [imageUrl=" + imageUrl
				+ ", imageUrlSubdomains=" + Arrays.toString(imageUrlSubdomains)
				+ ", imageWidth=" + imageWidth + ", imageHeight="
				+ imageHeight + ", vintageEnd=" + vintageEnd
				+ ", vintageStart=" + vintageStart + ", zoomMin=" + zoomMin
				+ ", zoomMax=" + zoomMax + "]";
	}
}
