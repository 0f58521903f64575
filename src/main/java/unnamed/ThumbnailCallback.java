/*
 * Fixes the result type to thumbnail bytes; the group or user argument only picks a constructor
 * and is not kept, so both constructors forward the same way.
 */
package unnamed;

import com.esri.core.portal.PortalGroup;
import com.esri.core.portal.PortalUser;
import com.esri.core.portal.PortalListener;

/**
 * Hands a group's or user's thumbnail, or the failure, on to the portal listener.
 */
public class ThumbnailCallback extends PortalListenerCallback<byte[]> {

	public ThumbnailCallback(PortalGroup group, PortalListener<byte[]> listener) {
		super(listener);
	}

	public ThumbnailCallback(PortalUser user, PortalListener<byte[]> listener) {
		super(listener);
	}
}
