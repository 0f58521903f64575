/*
 * Renders one ground overlay image as a dynamic layer. The constructor sets the layer's reference
 * and full extent to the overlay's box projected from WGS84. Each getImage call decodes the stored
 * bytes, maps that box into pixel space of the requested extent, draws the image rotated about the
 * box centre onto a transparent bitmap of the requested size, and returns it as PNG bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.esri.android.map.DynamicLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ground overlay of a KML document, as a layer: for each view the map asks for, its image is
 * drawn into the part of the view its box covers (in the map's spatial reference), turned by its
 * rotation.
 */
public class KmlGroundOverlay extends DynamicLayer {

	private final KmlOverlayItem item;

	public KmlGroundOverlay(KmlOverlayItem item, SpatialReference spatialReference) {
		super("kml:groundoverlay:" + item.featureId);
		this.item = item;
		setDefaultSpatialReference(spatialReference);
		// The full extent is the projected box, which getImage falls back to when the layer has no
		// spatial reference.
		setFullExtent(boxIn(spatialReference));
	}

	/** The LatLonBox in the spatial reference. */
	private Envelope boxIn(SpatialReference spatialReference) {
		SpatialReference wgs84 = SpatialReference.create(SpatialReference.WKID_WGS84);
		Envelope box = new Envelope(item.west, item.south, item.east, item.north);
		// A null reference, or one whose latest WKID equals WGS84's, keeps the box in degrees;
		// otherwise the box is projected, and the cast relies on the projection giving back an
		// Envelope.
		return spatialReference == null || spatialReference.getLatestID() == wgs84.getLatestID() ? box
				: (Envelope) GeometryEngine.project(box, wgs84, spatialReference);
	}

	public KmlOverlayItem[] getItems() {
		return new KmlOverlayItem[] { item };
	}

	@Override
	public byte[] getImage(int width, int height, Envelope extent) throws IOException {
		Bitmap image = item.image == null ? null : BitmapFactory.decodeByteArray(item.image, 0, item.image.length);
		if (image == null) {
			throw new IOException("The image of ground overlay " + item.featureId + " can not be read");
		}
		Envelope box = getSpatialReference() == null ? getFullExtent() : boxIn(getSpatialReference());
		double scaleX = width / extent.getWidth(), scaleY = height / extent.getHeight();
		// x grows from the extent's left edge and y from its top edge downward, as screen rows do;
		// e.g. an extent of x 0..100 and y 0..50 drawn at 200x100 px gives scale 2, and a box of x
		// 10..20, y 30..40 maps to left 20, top 20, right 40, bottom 40.
		RectF target = new RectF((float) ((box.getXMin() - extent.getXMin()) * scaleX),
				(float) ((extent.getYMax() - box.getYMax()) * scaleY), (float) ((box.getXMax() - extent.getXMin()) * scaleX),
				(float) ((extent.getYMax() - box.getYMin()) * scaleY));
		Bitmap view = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(view);
		// Canvas rotation is clockwise for positive degrees, so the KML rotation is negated to
		// turn the image counterclockwise about the target's centre.
		canvas.rotate((float) -item.rotation, target.centerX(), target.centerY());
		canvas.drawBitmap(image, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		view.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Both bitmaps are recycled only after compress has read the view into the PNG bytes.
		image.recycle();
		view.recycle();
		return png.toByteArray();
	}
}
