package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Opens a web map in a MapView, and tells the app's web map listener of each of its layers once the
 * map has loaded it. Reading a layer's service information runs with the layer's own credentials.
 * Building the layers of the web map is not done here yet.
 */
public class WebMapLayerListener extends AsyncTask<WebMap, Void, WebMap> implements WebMapLayerLoader {

	private final MapView mapView;
	private final BaseMap baseMap;
	private final OnWebMapLoadListener listener;
	private volatile WebMap webMap;

	public WebMapLayerListener(MapView mapView, BaseMap baseMap, OnWebMapLoadListener listener) {
		this.mapView = mapView;
		this.baseMap = baseMap;
		this.listener = listener;
	}

	@Override
	protected WebMap doInBackground(WebMap... webMaps) {
		webMap = webMaps.length > 0 ? webMaps[0] : null;
		return webMap;
	}

	@Override
	public LoadResult load(ServiceTask<?> task, WebMapLayer webMapLayer) throws PortalException, IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParserConfigurationException, SAXException {
		return isCancelled() ? null : new LoadResult(null, task.execute());
	}

	/** A layer of the web map is in the map with its spatial reference checked. */
	public void onLayerReady(final WebMapLayer webMapLayer, final Layer layer, final UserCredentials credentials) {
		if (listener != null && !isCancelled()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onWebMapLayerAdd(mapView, webMap, webMapLayer, layer, credentials);
				}
			});
		}
	}
}
