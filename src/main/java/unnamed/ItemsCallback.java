/*
 * Specializes PortalListenerCallback to result sets of portal items; all behaviour comes from the
 * superclass, which receives the listener.
 */
package unnamed;

import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalQueryResultSet;
import com.esri.core.portal.PortalListener;

/**
 * Hands an item search's result or failure on to the portal listener.
 */
public class ItemsCallback extends PortalListenerCallback<PortalQueryResultSet<PortalItem>> {

	public ItemsCallback(Portal portal, PortalListener<PortalQueryResultSet<PortalItem>> listener) {
		super(listener);
	}
}
