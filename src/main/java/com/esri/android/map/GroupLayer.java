package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import unnamed.GroupLayerInitTask;

/**
 * Represents a group layer consisting of multiple sub-layers. Use the
 * <code>addLayer/addLayers</code> and <code>removeLayer</code> methods to
 * change what layers are included in the group.
 */
public class GroupLayer extends Layer {

    /**
     * Single calls are synchronized by the list itself. Iteration and check-then-act sequences
     * must hold the list's own monitor, as getLayers() and the add and remove methods do.
     */
    final List<Layer> layers = Collections.synchronizedList(new ArrayList<Layer>());
    /**
     * -1 means the callback has not been created yet.
     */
    private long addGraphicsCallbackHandle = -1;

    /**
     * Constructs a group layer with an empty layer array.
     */
    public GroupLayer() {
        this(true);
    }

    /**
     * This constructor decouples the creation of the layer and initialization
     * of its content. The behavior is same as {@link #GroupLayer()} if user
     * sets <code>initialize</code> to <code>true</code>.
     * 
     * @param initialize
     *            Indicate whether the content of the layer should be
     *            initialized in the background.
     */
    public GroupLayer(boolean initialize) {
        if (initialize) {
            try {
                // mapSurface is still null during construction, so this goes to the shared
                // TaskExecutors service executor. If the task is rejected, the group is still
                // constructed but stays uninitialized.
                getServiceExecutor().submit(new GroupLayerInitTask(this));
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs from the Layer constructor before this class's field initializers, so `layers` is still
     * null here. Only the native call may happen.
     */
    @Override
    protected long create() {
        return nativeCreateLayer();
    }

    @Override
    public void initLayer() {
        addGraphicsCallbackHandle = nativeCreateAddGraphicLayerRequestCallback();
    }

    /**
     * Getter method for the layer status.
     */
    @Override
    public boolean isInitialized() {
        // The group has no init status of its own, and an empty group always reports false.
        if (layers.size() > 0) {
            // just return the first sub-layer's inited state
            return getLayer(0).isInitialized();
        }
        return false;
    }

    // ///////////////////////////////////////////////////////
    // Layer array managing related methods
    /**
     * Getter method to return all sublayers of the group layer.
     */
    public Layer[] getLayers() {
        synchronized (layers) {
            // The copy is taken under the lock, so callers may iterate it while other threads
            // change the group.
            return layers.toArray(new Layer[0]);
        }
    }

    /**
     * Returns an array of Layers which have the given name, searching nested
     * group layers as well.
     * 
     * @param name
     */
    public Layer[] getLayers(String name) {
        // A null or empty name, or a recycled group, yields an empty array rather than null.
        if (nativeHandle != 0L && name != null && name.length() > 0) {
            List<Layer> outLayers = new ArrayList<Layer>();
            collectLayersByName(outLayers, name);
            return outLayers.toArray(new Layer[0]);
        } else {
            return new Layer[0];
        }
    }

    /**
     * Depth-first, pre-order: a matching group comes before the matching layers inside it. Names
     * must match exactly, including case, unlike hasLayer(String) and removeLayers.
     */
    private void collectLayersByName(List<Layer> outLayers, String name) {
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.getName() != null && layer.getName().equals(name)) {
                    outLayers.add(layer);
                }

                if (layer instanceof GroupLayer) {
                    GroupLayer childGroup = (GroupLayer) layer;
                    childGroup.collectLayersByName(outLayers, name);
                }
            }
        }
    }

    /**
     * Queries the sub-layers and returns, if found, the layer with the
     * specified ID and <code>null</code> otherwise.
     */
    public Layer getLayerByID(long id) {
        // IDs are native handles. Returns the first match in depth-first order, or null.
        Layer found = null;
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.getID() == id) {
                    return layer;
                }

                if (layer instanceof GroupLayer) {
                    found = ((GroupLayer) layer).getLayerByID(id);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the sub-layer at the given index if the index is valid and
     * <code>null</code> otherwise.
     */
    public Layer getLayer(int index) {
        synchronized (layers) {
            if (index < layers.size())
                return layers.get(index);

            return null;
        }
    }

    /**
     * Appends a new sub-layer to the end of the array of layers in
     * <code>this</code> layer.
     */
    public int addLayer(Layer newLayer) {
        // Returns -1 after recycle or for a null layer. A layer already in this tree throws
        // instead.
        if (nativeHandle != 0L && newLayer != null) {
            synchronized (layers) {
                if (containsLayer(this, newLayer)) {
                    throw new IllegalArgumentException(
                            "The layer oject is null, or index is out of range, or the layer has been existed.");
                }

                // The native side is updated first. getID() is the native handle, the same value
                // that insertion passes.
                int retVal = nativeAddLayer(nativeHandle, newLayer.getID());
                layers.add(newLayer);
                attachLayer(newLayer);
                return retVal;
            }
        }
        return -1;
    }

    /**
     * Hands this group's surface and status handler down only when the group is itself on a
     * surface and the new layer is attached to nothing. Nested groups pass them on to their own
     * sub-layers the same way.
     */
    private void attachLayer(Layer newLayer) {
        if (statusHandler != null && mapSurface != null) {
            if (newLayer.statusHandler == null && newLayer.mapSurface == null) {
                newLayer.statusHandler = statusHandler;
                newLayer.mapSurface = mapSurface;

                if (newLayer instanceof GroupLayer) {
                    GroupLayer gl = (GroupLayer) newLayer;
                    if (gl.getLayers() != null && gl.getLayers().length > 0)
                        for (Layer sl : gl.getLayers()) {
                            attachLayer(sl);
                        }
                }

                // A tiled layer that does not render at native resolution is capped at
                // TiledLayer.maxNativeDpi. Otherwise it takes the surface dpi unchanged.
                if (newLayer instanceof TiledLayer) {
                    float dpi = mapSurface.getDpi();
                    TiledLayer tl = (TiledLayer) newLayer;
                    if (!tl.isRenderNativeResolution()
                            && dpi >= TiledLayer.maxNativeDpi) {
                        tl.setDisplayDpi(TiledLayer.maxNativeDpi);
                    } else {
                        tl.setDisplayDpi(dpi);
                    }
                }
            }
        }

        // Set even when nothing was attached, so isShowLegend can walk up to the root group.
        newLayer.parent = this;
    }

    /**
     * Inserts a new sub-layer at the specified index location in
     * <code>this</code> layer, and returns if the insertion succeeded and
     * <code>false</code> otherwise.
     */
    public boolean addLayer(Layer newLayer, int index) {
        if (nativeHandle != 0L && newLayer != null) {
            synchronized (layers) {
                if (containsLayer(this, newLayer)) {
                    throw new IllegalArgumentException(
                            "The layer oject is null,or index is out of range, or the layer has been existed.");
                }

                // The list changes only when the native insert succeeds. An index past the end of
                // the list appends instead, so the list itself never throws on a large index.
                boolean retVal = nativeInsertLayer(nativeHandle,
                        newLayer.nativeHandle, index);
                if (retVal) {
                    if (index <= layers.size())
                        layers.add(index, newLayer);
                    else
                        layers.add(newLayer);
                    attachLayer(newLayer);
                }
                return retVal;
            }

        }
        return false;
    }

    /**
     * Duplicates are matched by native handle, not by object identity, so two wrappers of one
     * native layer count as the same layer. The loop bound is count(), the native count. Nested
     * groups are searched at every depth.
     */
    private static boolean containsLayer(GroupLayer groupLayer, Layer newLayer) {
        for (int i = 0; i < groupLayer.count(); i++) {
            Layer layer = groupLayer.getLayer(i);
            if (layer.nativeHandle == newLayer.nativeHandle)
                return true;
            if (layer instanceof GroupLayer && containsLayer((GroupLayer) layer, newLayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends new sub-layers to the end of the array of sub-layers.
     */
    public void addLayers(Layer[] newLayers) {
        if (nativeHandle != 0L && newLayers != null && newLayers.length > 0) {
            synchronized (layers) {
                // Layers are added one at a time. A null or duplicate entry therefore throws after
                // the earlier entries are already in both the native group and the list.
                for (Layer layer : newLayers) {
                    if (layer != null && nativeHandle != 0L
                            && !containsLayer(this, layer)) {
                        nativeAddLayer(nativeHandle, layer.getID());
                        layers.add(layer);
                        attachLayer(layer);
                    } else {
                        throw new IllegalArgumentException(
                                "The layer oject is null,or index is out of range, or the layer has been existed.");
                    }
                }
            }
        }
    }

    /**
     * Removes all sub-layers from the native group layer.
     */
    public void removeAll() {
        if (nativeHandle != 0L) {
            nativeClear(nativeHandle);
            for (Layer layer : getLayers()) {
                layer.statusHandler = null;
                layer.mapSurface = null;
                layer.parent = null;
            }
            layers.clear();
        }
    }

    /**
     * Returns if a layer with the given name is present in <code>this</code>
     * layer and <code>false</code> otherwise.
     */
    public boolean hasLayer(String layerName) {
        if (nativeHandle != 0L && layerName != null) {
            synchronized (layers) {
                for (Layer layer : layers) {
                    if (layer.getName() != null
                            && layer.getName().equalsIgnoreCase(layerName)) {
                        return nativeQueryLayerByName(nativeHandle,
                                layer.nativeHandle, layerName);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Specifies if the layer with the given index exists in <code>this</code>
     * layer or not.
     */
    public boolean hasLayer(int index) {
        if (nativeHandle != 0L && layers.size() > 0 && index < layers.size()) {
            synchronized (layers) {
                Layer layer = layers.get(index);
                if (layer != null)
                    return nativeQueryLayerByIndex(nativeHandle,
                            layer.nativeHandle, index);
            }
        }
        return false;
    }

    /**
     * Removes layer from the specified index in <code>this</code> layer.
     * 
     * @param index
     */
    public void removeLayer(int index) {
        if (nativeHandle != 0L && layers.size() > 0 && index < layers.size()) {
            synchronized (layers) {
                Layer layer = layers.get(index);
                if (layer != null) {
                    // Native and list removal use the same index, which keeps both orders aligned.
                    this.nativeRemoveLayer(nativeHandle, index);
                    layers.remove(index);

                    // attachLayer only attaches layers whose handler and surface are both null.
                    // Clearing them here lets the layer be added to a group again.
                    layer.statusHandler = null;
                    layer.mapSurface = null;
                    layer.parent = null;
                }
            }
        }
    }

    /**
     * Removes the sub-layers with the specified name from <code>this</code>
     * layer.
     * 
     * @param name
     */
    public void removeLayers(String name) {
        if (nativeHandle != 0L && layers.size() > 0 && name != null
                && name.length() > 0) {
            synchronized (layers) {
                removeLayersByName(this, name);
            }
        }
    }

    private void removeLayersByName(GroupLayer groupLayer, String name) {
        // Removing through the iterator keeps the loop valid. Calling remove on the list here
        // would make the next call to next() throw ConcurrentModificationException.
        synchronized (groupLayer.layers) {
            for (Iterator<Layer> itr = groupLayer.layers.iterator(); itr.hasNext();) {
                Layer layer = itr.next();

                // Matching ignores case, as in hasLayer(String).
                if (layer.getName() != null
                        && layer.getName().equalsIgnoreCase(name)) {
                    int index = groupLayer.layers.indexOf(layer);
                    if (index >= 0) {
                        groupLayer.nativeRemoveLayer(groupLayer.nativeHandle, index);
                        itr.remove();

                        layer.statusHandler = null;
                        layer.mapSurface = null;
                        layer.parent = null;
                    }
                }

                if (layer instanceof GroupLayer) {
                    GroupLayer subGroup = (GroupLayer) layer;
                    removeLayersByName(subGroup, name);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Returns the number of sub-layers in <code>this</code> layer.
     */
    public int count() {
        if (nativeHandle != 0)
            return nativeLayerCount(nativeHandle);
        return 0;
    }

    // //////////////////////////////////////////////////////////
    // Spatial related methods
    @Override
    public Envelope getFullExtent() {
        Envelope fullExtent = null;
        if (nativeHandle != 0L) {
            double[] coordinates = nativeGetGroupLayerFullExtent(nativeHandle);
            if (coordinates != null && coordinates.length == 4)
                fullExtent = new Envelope(coordinates[0], coordinates[1],
                        coordinates[2], coordinates[3]);
        }
        return fullExtent;
    }

    @Override
    public void setDefaultSpatialReference(SpatialReference sr) {
        super.setDefaultSpatialReference(sr);
    }

    @Override
    public SpatialReference getDefaultSpatialReference() {
        // An explicitly set reference wins. Otherwise the first sub-layer's reference is used, but
        // only once that sub-layer is initialized.
        if (super.getDefaultSpatialReference()!=null)
            return super.getDefaultSpatialReference();
        if (layers.size()>0)
            if (layers.get(0).isInitialized()) {
                return layers.get(0).getDefaultSpatialReference();
            }
        return null;
    }

    // /////////////////////////////////////////////////////////////////
    // Native resource life cycle methods
    @Override
    public void recycle() {
        // Children are released before the group's own native handle.
        recycleChildLayers();
        super.recycle();
    }

    private void recycleChildLayers() {
        try {
            synchronized (layers) {
                for (Layer childLayer : layers) {
                    childLayer.recycle();
                }
            }
        } finally {
            // Cleared in finally, so the group drops its references even if a child's recycle
            // throws.
            layers.clear();
        }
    }

    @Override
    public void finalize() {
        // Finalizing a group recycles every sub-layer still in its list.
        recycleChildLayers();
        super.finalize();
    }

    // ///////////////////////////////////////////////////////////////
    // Layer attributes setting and getting methods
    /**
     * Sets the opacity of the layer. Acceptable range of the float value is
     * 0-1. 0 means completely transparent and 1 means fully opaque(default
     * value).
     * 
     * @param opacity	The opacity of the layer from 0 to 1, where 0 is completely transparent and 1 is 
     * fully opaque.
     */
    @Override
    public void setOpacity(float opacity) {
        // The stored value changes only while the native handle is live. A recycled group ignores
        // the call.
        if (nativeHandle != 0L) {
            this.nativeSetOpacity(nativeHandle, opacity);
            this.opacity = opacity;
        }
    }

   /**
    * Returns the handle of the native callback that requests a new
    * <code>GraphicsLayer</code>, creating the callback on first use.
    * 
    * @return A handle of the callback.
    */
    public long getAddGraphicsLayerRequestCallbackHandle()
    {
        // Created lazily on first request. initLayer also creates one and overwrites this field.
        if (this.addGraphicsCallbackHandle == -1)
        {
            this.addGraphicsCallbackHandle = this.nativeCreateAddGraphicLayerRequestCallback();
        }
        return this.addGraphicsCallbackHandle;
    }
    
    protected void graphicsLayerAddRequest(String layerName, int index) { 
        // Default implementation is to add the Graphic Layer to this.
        GraphicsLayer dynamicGraphicLayer = new GraphicsLayer();
        dynamicGraphicLayer.setName(layerName);
        // An index at or past the end appends; a smaller index inserts.
        if (index >= layers.size()) {
            addLayer(dynamicGraphicLayer);
        } else {
            addLayer(dynamicGraphicLayer, index);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Native methods.
    native void nativeRemoveLayer(long layerHandle, int index);

    native void nativeClear(long layerHandle);

    native boolean nativeQueryLayerByName(long layerHandle, long subLayerHandle,
            String subLayerName);

    native boolean nativeQueryLayerByIndex(long layerHandle,
            long subLayerHandle, int index);

    native int nativeLayerCount(long layerHandle);

    native int nativeAddLayer(long layerHandle, long subLayerHandle);

    native boolean nativeInsertLayer(long layerHandle, long subLayerHandle,
            int index);

    native long nativeCreateLayer();
    
    native double[] nativeGetGroupLayerFullExtent(long layerObjAddr);
    
    native long nativeCreateAddGraphicLayerRequestCallback();
}
