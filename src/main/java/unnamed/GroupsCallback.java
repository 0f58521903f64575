/*
 * Uses PortalListenerCallback typed for group result sets, passing only the listener on; the
 * portal argument is not kept.
 */
package unnamed;

import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalGroup;
import com.esri.core.portal.PortalQueryResultSet;
import com.esri.core.portal.PortalListener;

/**
 * Hands a group search's result or failure on to the portal listener.
 */
public class GroupsCallback extends PortalListenerCallback<PortalQueryResultSet<PortalGroup>> {

	public GroupsCallback(Portal portal, PortalListener<PortalQueryResultSet<PortalGroup>> listener) {
		super(listener);
	}
}
