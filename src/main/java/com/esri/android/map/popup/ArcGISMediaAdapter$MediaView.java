/*
 * Shows one popup media entry: a centered ImageView plays the indeterminate spinner of a
 * ProgressBar while the media loads on the view's own thread pool. startLoading marks the view
 * LOADING, tells loadStatusListener, and queues a LoadImageTask that receives this view. loadImage
 * fetches bytes for a URL and decodes them with decodeBitmap, and renderChart draws a chart into
 * an offscreen bitmap and decodes it again the same way. postMessage lets other threads pass a
 * text and a message code to the view's handler. The static accessors expose style and chart to
 * code outside the class.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.map.popup.PopupMediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.internal.chart.a;

import unnamed.ImageLoadException;
import unnamed.LoadImageTask;
import unnamed.MediaHandlerCallback;

/**
 * Media View
 */
public final class ArcGISMediaAdapter$MediaView extends RelativeLayout{
	
	
	/**
	 * Read and written directly and through the static setChart and getChart; renderChart turns
	 * such a chart into a bitmap.
	 */
	public a chart;
	public Bitmap bitmap;
	public String url;
	public ArcGISMediaAdapter$MediaView$LoadStatusListener loadStatusListener;
	/**
	 * Each view owns its own pool, and startLoading submits the image load to it and shuts it down,
	 * so its thread ends once the load is done.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Starts as NOT_LOADED, and startLoading moves it to LOADING.
	 */
	public ArcGISMediaAdapter$MediaView$STATUS status = ArcGISMediaAdapter$MediaView$STATUS.NOT_LOADED;
	/**
	 * Handler(Callback) binds to the looper of the thread that builds the view, so messages from
	 * postMessage are handled there and not on the pool thread.
	 */
	public final Handler handler = new Handler(new MediaHandlerCallback(this));
	public PopupMediaInfo mediaInfo;
	public Popup popup;
	public ArcGISValueFormat valueFormat;
	/**
	 * Taken from the popup layout's style in the constructor, and the cast requires that style to
	 * be an ArcGISPopupStyle.
	 */
	private ArcGISPopupStyle style;
	public ImageView imageView;

	// Accessors used by the loading task and the message handler.
	public static ArcGISPopupStyle getStyle(ArcGISMediaAdapter$MediaView view) {
		return view.style;
	}

	public static a setChart(ArcGISMediaAdapter$MediaView view, a chart) {
		view.chart = chart;
		return chart;
	}

	public static a getChart(ArcGISMediaAdapter$MediaView view) {
		return view.chart;
	}


	/**
	 * Returns a new array on each call, so a caller may change it without affecting later calls.
	 */
	public static int[] getDefaultPadding() {
		return new int[] { 10, 20, 10, 20 };
	}
	
	
	public ArcGISMediaAdapter$MediaView(Context context, Popup popup,
			PopupMediaInfo mediaInfo) {
		super(context);

		this.mediaInfo = mediaInfo;
		this.popup = popup;
		valueFormat = new ArcGISValueFormat(popup);
		style = (ArcGISPopupStyle) this.popup.getLayout().getStyle();

		// Paint
		setBackgroundColor(Color.argb(255, 250, 250, 250));

	
		ProgressBar bar = new ProgressBar(getContext());
		imageView = new ImageView(getContext());
		imageView.setPadding(4, 4, 4, 4);
		// The ProgressBar is never added to the layout: only its indeterminate drawable is used.
		// It is started if it animates and given imageView as its callback, so each animation
		// frame invalidates the image view.
		Drawable drawable = bar.getIndeterminateDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
			drawable.setCallback(imageView);

		}
		imageView.setImageDrawable(drawable);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		this.addView(imageView, params);
		

	}

	/**
	 * Starts to load.
	 */
	public final void startLoading() {
		status = ArcGISMediaAdapter$MediaView$STATUS.LOADING;
		// The listener runs on the calling thread before the load task is queued.
		if (loadStatusListener != null)
			loadStatusListener.onLoadStatusChanged(status);

		executor.submit(new LoadImageTask(this));
		// shutdown lets the submitted task finish but rejects later submits, so startLoading works
		// once per view and a second call throws RejectedExecutionException.
		executor.shutdown();
	}

	public final Bitmap getBitmap(){
		return bitmap;
	}

	public final void postMessage(String text, int what) {
		// obtainMessage takes a pooled Message aimed at handler, and sendToTarget queues it with
		// the text in obj and what as its code.
		Message msg = handler.obtainMessage(what);
		msg.obj = text;
		msg.sendToTarget();
	}
	
	

	private static Bitmap decodeBitmap(byte[] blob) {
		// setup the BitMapOptions for memory efficiency
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(blob, 0, blob.length, opt);
	}

	// Downloads the image at the given url and decodes it into a bitmap.
	public final Bitmap loadImage(String url)
			throws ImageLoadException {
		Bitmap image = null;
		// A null url skips the fetch and returns null without throwing.
		if (url != null) {
			try {
				// The parse only checks the string: on a syntax error the stack trace is printed
				// and the original url is still fetched.
				URI uri = new URI(url);
				url = uri.toString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			Log.d("MediaAdapter", "URI=" + url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte[] bytes = RetryingRequestExecutor.fetchBytes(url, null);
				image = decodeBitmap(bytes);
			} catch(MalformedURLException e){
				throw new ImageLoadException(this,
						"Cannot load image due to an invalid url");
			} catch (IOException e) {
				throw new ImageLoadException(this,
						"Cannot load image");
			} catch (OutOfMemoryError e) {
				throw new ImageLoadException(this,
						"cannot load image due to low memory");
			} catch (Exception e) {
				e.printStackTrace();
				throw new ImageLoadException(this,"Cannot load image");
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;

	}

	// Renders a chart and returns a bitmap.
	public static Bitmap renderChart(a chart) {
		// create a bitmap to save the chart image.
		
		Bitmap image = Bitmap.createBitmap(512, 512,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		// The canvas wraps image, so whatever is drawn on it within 0,0 to 512,512 ends up in the
		// bitmap.
		chart.a(canvas, 0, 0, 512, 512, paint);
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100, and bytes stays null if compress returns false.
		if (image.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
			bytes = baos.toByteArray();
		}
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoding the PNG again gives a purgeable copy built with decodeBitmap's options, so the
		// ARGB_8888 original can be recycled right after.
		Bitmap resized = decodeBitmap(bytes);

		image.recycle();
		return resized;
	}
}
