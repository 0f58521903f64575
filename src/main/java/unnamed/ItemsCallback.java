package unnamed;

import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalQueryResultSet;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands an item search's result or failure on to the portal listener.
 */
public class ItemsCallback implements CallbackListener<PortalQueryResultSet<PortalItem>> {

	private final PortalListener<PortalQueryResultSet<PortalItem>> listener;

	public ItemsCallback(Portal portal, PortalListener<PortalQueryResultSet<PortalItem>> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(PortalQueryResultSet<PortalItem> result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
