/*
 * Adapts a PortalListener to CallbackListener by forwarding the result and the error unchanged;
 * subclasses only fix the type and take extra constructor arguments they do not keep.
 */
package unnamed;

import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a portal task's result, or the failure, on to the portal listener: what the portal
 * callbacks share.
 */
public class PortalListenerCallback<T> implements CallbackListener<T> {

	private final PortalListener<T> listener;

	public PortalListenerCallback(PortalListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(T result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
