/*
 * Builds picture markers from an Android Drawable or from symbol JSON, keeping the image as
 * encoded bytes plus an optional URL and content type. The Drawable constructor reuses or renders
 * a bitmap, stores it as PNG and takes the marker size from the bitmap. The JSON constructor
 * decodes base64 image data. toJson writes these members and then the shared marker members.
 * Copies clone the byte array, and equality compares the bytes by content.
 */
package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.esri.core.internal.util.JsonSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Base64;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A marker drawn as a picture. The picture is kept as its encoded image bytes, which the JSON
 * form carries in "imageData" (base64).
 */
public class PictureMarkerSymbol extends MarkerSymbol {
	public final static String TYPE = "esriPMS";

	private static final long serialVersionUID = 1L;
	private String url;
	private String contentType;
	private byte[] imageData;

	/**
	 * The drawable is rendered at its intrinsic size (at least 1 by 1) and kept as a PNG, which
	 * also sets the marker's width and height.
	 */
	public PictureMarkerSymbol(Drawable drawable) {
		super();
		Bitmap bitmap;
		// A BitmapDrawable with a bitmap is used as is; any other drawable is drawn into a new
		// bitmap.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural
			// size, and Bitmap.createBitmap rejects sizes below 1, so both are raised to at least
			// 1.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must cover the canvas before draw, or the drawable paints into whatever
			// bounds it had before.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
		contentType = "image/png";
		// Width and height are in bitmap pixels, so a 32 by 48 bitmap gives a 32 by 48 marker.
		setWidth(bitmap.getWidth());
		setHeight(bitmap.getHeight());
	}

	/**
	 * Reads "url", "contentType" and the base64 "imageData", plus the marker members.
	 */
	public PictureMarkerSymbol(JsonNode json) {
		super(json);
		url = JsonSupport.readString(json, "url");
		contentType = JsonSupport.readString(json, "contentType");
		String data = JsonSupport.readString(json, "imageData");
		if (data != null)
			imageData = Base64.getMimeDecoder().decode(data);
	}

	public PictureMarkerSymbol(PictureMarkerSymbol symbol) {
		super(symbol);
		url = symbol.url;
		contentType = symbol.contentType;
		// Cloning keeps the copy from sharing the byte array with the original.
		imageData = symbol.imageData == null ? null : symbol.imageData.clone();
	}

	@Override
	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonSupport.createGenerator(sw);

		jg.writeStartObject();
		JsonSupport.writeString(jg, "type", TYPE);
		if (url != null)
			JsonSupport.writeString(jg, "url", url);
		if (imageData != null)
			JsonSupport.writeString(jg, "imageData", Base64.getEncoder().encodeToString(imageData));
		if (contentType != null)
			JsonSupport.writeString(jg, "contentType", contentType);
		writeMarkerProperties(jg);
		jg.writeEndObject();
		jg.close();
		return sw.toString();
	}

	@Override
	public Symbol copy() {
		return new PictureMarkerSymbol(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((contentType == null) ? 0 : contentType.hashCode());
		result = prime * result + Arrays.hashCode(imageData);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// super.equals has already returned false unless obj is of the same class, so this cast
		// always holds.
		PictureMarkerSymbol other = (PictureMarkerSymbol) obj;
		return (url == null ? other.url == null : url.equals(other.url))
				&& (contentType == null ? other.contentType == null : contentType.equals(other.contentType))
				&& Arrays.equals(imageData, other.imageData);
	}
}
