/*
 * Stand-in for the native map runtime: the handle of a GraphicsLayer. The graphics themselves are
 * held by the Java layer; the runtime draws nothing.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.GraphicsLayer;

@Implements(GraphicsLayer.class)
public class ShadowGraphicsLayer extends ShadowLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.GRAPHICS, realLayer);
	}
}
