/*
 * Stand-in for the native map runtime: the natives of MessageProcessorInternal. The message types
 * come from the dictionary file (SymbolDictionaryData); a graphics layer is asked of the group layer
 * through the callback that GroupLayer.nativeCreateAddGraphicLayerRequestCallback registered, which
 * calls the group's graphicsLayerAddRequest(name, index).
 */
package runtime;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.Layer;
import com.esri.core.internal.symbol.advanced.MessageProcessorInternal;

import runtime.NativeRuntime.LayerState;

/**
 * The group layer is found only when the callback handle is registered for exactly that group.
 * Children are searched from the end, so the most recently added child with the name is returned.
 */
@Implements(MessageProcessorInternal.class)
public class ShadowMessageProcessorInternal {

	@Implementation
	protected static String[] nativeGetMessageTypes(String dictionaryType, String dictionaryFolder) {
		try {
			return SymbolDictionaryData.read(dictionaryType, dictionaryFolder).messageTypes.toArray(new String[0]);
		} catch (IOException e) {
			return null;
		}
	}

	/** The layer of that name that the group holds after the callback, or null for an unknown callback. */
	@Implementation
	protected static Layer nativeRequestGraphicsLayer(long groupLayerID, long callbackHandle, String layerName,
			int index) {
		LayerState group;
		synchronized (NativeRuntime.LOCK) {
			Long handle = NativeRuntime.graphicsLayerRequests.get(callbackHandle);
			group = handle == null || handle != groupLayerID ? null : NativeRuntime.layer(handle);
		}
		if (group == null) {
			return null;
		}
		NativeRuntime.call(group.layer, "graphicsLayerAddRequest", layerName, index).run();
		synchronized (NativeRuntime.LOCK) {
			for (int i = group.children.size() - 1; i >= 0; i--) {
				LayerState child = NativeRuntime.layer(group.children.get(i));
				if (child != null && layerName.equals(child.name)) {
					return (Layer) child.layer;
				}
			}
		}
		return null;
	}
}
