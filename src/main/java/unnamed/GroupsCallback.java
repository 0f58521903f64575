package unnamed;

import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalGroup;
import com.esri.core.portal.PortalQueryResultSet;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalListener;

/**
 * Hands a group search's result or failure on to the portal listener.
 */
public class GroupsCallback implements CallbackListener<PortalQueryResultSet<PortalGroup>> {

	private final PortalListener<PortalQueryResultSet<PortalGroup>> listener;

	public GroupsCallback(Portal portal, PortalListener<PortalQueryResultSet<PortalGroup>> listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(PortalQueryResultSet<PortalGroup> result) {
		listener.onCallback(result);
	}

	@Override
	public void onError(Throwable e) {
		listener.onError(e);
	}
}
