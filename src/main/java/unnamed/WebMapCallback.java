/*
 * Brings both outcomes of the asynchronous web map fetch back to the UI thread by posting them to
 * a Handler on the main looper, so MapView fields and listener calls are always touched there,
 * whatever thread delivered the result. The base map, URL parameter and listener are kept only so
 * that a retry can call initWebMap again with the same arguments and new credentials.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.MapView;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnMapEventListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.WebMap;

/**
 * Receives the web map a MapView asked for: on the UI thread, its initial extent becomes the map's
 * and the layer task opens it. When it cannot be read, the app's web map listener may give other
 * credentials to try again with; otherwise the MapView reports the failure.
 */
public class WebMapCallback implements CallbackListener<WebMap> {

	private final MapView mapView;
	private final OnMapEventListener listener;
	private final UserCredentials credentials;
	private final BaseMap baseMap;
	private final Object urlParameter;
	private final WebMapLayerListener task;

	public WebMapCallback(MapView mapView, OnMapEventListener listener, UserCredentials credentials,
			BaseMap baseMap, Object urlParameter, WebMapLayerListener task) {
		this.mapView = mapView;
		this.listener = listener;
		this.credentials = credentials;
		this.baseMap = baseMap;
		this.urlParameter = urlParameter;
		this.task = task;
	}

	@Override
	public void onCallback(final WebMap webMap) {
		// A new Handler is bound to the main looper rather than the caller's, so this works even
		// when the caller's thread has no looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A recycled MapView is left alone; setting its extent or starting the layer task
				// would act on a view already released.
				if (!mapView.isRecycled()) {
					// The extent is stored on the MapView before the layer task starts, so it is
					// already in place when any layer becomes ready.
					mapView.initExtent = webMap.getInitExtent();
					task.execute(webMap);
				}
			}
		});
	}

	@Override
	public void onError(final Throwable e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only an OnWebMapLoadListener is asked; the web map, layer and layer-info
				// arguments are null because the web map itself failed, before any layer existed.
				MapLoadAction<UserCredentials> action = listener instanceof OnWebMapLoadListener
						? ((OnWebMapLoadListener) listener).onWebMapLoadError(mapView, null, null, null, e, credentials)
						: null;
				// Any other action, or no listener answer at all, ends in handleInitError with the
				// original exception.
				if (action != null && action.getAction() == MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER) {
					mapView.initWebMap(action.getParameter(), baseMap, urlParameter, listener);
				} else {
					mapView.handleInitError(e);
				}
			}
		});
	}
}
