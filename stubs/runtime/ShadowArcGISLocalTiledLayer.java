/*
 * Stand-in for the native map runtime: the natives of ArcGISLocalTiledLayer, which reads a local
 * tile cache folder (the Layers folder of an unpacked tile package, or a server cache's layer
 * folder or its _alllayers folder). conf.xml gives the spatial reference and tiling scheme, conf.cdi
 * the full extent, and the runtime's tile requests are answered from _alllayers: exploded
 * Lnn/Rhhhhhhhh/Chhhhhhhh.<ext> files, or compact bundles (a .bundlx index of 5-byte offsets after a
 * 16-byte header, column by column, into a .bundle of length-prefixed tiles). A package file
 * (rather than a folder) is not read, so it has no legend here.
 */
package runtime;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;

import runtime.NativeRuntime.SpatialRef;

@Implements(ArcGISLocalTiledLayer.class)
public class ShadowArcGISLocalTiledLayer extends ShadowTiledLayer {

	private long handle;
	private File tiles;
	private int[] levelIds;
	private String[] extensions;
	private int packetSize;

	/** The runtime calls back this object (requestTile), not the Java layer, which has no tile fetching. */
	@Implementation
	protected long nativeCreateLayer() {
		handle = createHandle(NativeRuntime.TILED, this);
		return handle;
	}

	/** Reads the cache's conf.xml and conf.cdi; false when the folder is not a readable cache. */
	@Implementation
	protected boolean nativeInitialize(long handle, String path) {
		File folder = new File(path);
		if (!new File(folder, "conf.xml").isFile() && folder.getParentFile() != null) {
			folder = folder.getParentFile();
		}
		try {
			Element conf = read(new File(folder, "conf.xml"));
			Element extent = read(new File(folder, "conf.cdi"));
			NodeList lods = conf.getElementsByTagName("LODInfo");
			int levels = lods.getLength();
			double[] resolutions = new double[levels];
			levelIds = new int[levels];
			for (int i = 0; i < levels; i++) {
				Element lod = (Element) lods.item(i);
				levelIds[i] = Integer.parseInt(text(lod, "LevelID"));
				resolutions[i] = Double.parseDouble(text(lod, "Resolution"));
			}
			String wkid = text(conf, "WKID");
			SpatialRef sr = new SpatialRef(wkid == null ? 0 : Integer.parseInt(wkid), text(conf, "WKT"));
			String format = String.valueOf(text(conf, "CacheTileFormat")).toUpperCase(Locale.ROOT);
			extensions = format.startsWith("PNG") ? new String[] { "png" }
					: format.startsWith("JPEG") ? new String[] { "jpg" } : new String[] { "jpg", "png" };
			packetSize = "esriMapCacheStorageModeCompact".equals(text(conf, "StorageFormat"))
					? Integer.parseInt(text(conf, "PacketSize")) : 0;
			double[] full = { Double.parseDouble(text(extent, "XMin")), Double.parseDouble(text(extent, "YMin")),
					Double.parseDouble(text(extent, "XMax")), Double.parseDouble(text(extent, "YMax")) };
			tiles = new File(folder, "_alllayers");
			if (!sr.isValid() || levels == 0 || !tiles.isDirectory() || !(full[0] < full[2]) || !(full[1] < full[3])) {
				return false;
			}
			Element origin = (Element) conf.getElementsByTagName("TileOrigin").item(0);
			return initialize(handle, sr, full, Double.parseDouble(text(origin, "X")), Double.parseDouble(text(origin, "Y")),
					levels, resolutions, Integer.parseInt(text(conf, "DPI")), Integer.parseInt(text(conf, "TileCols")),
					Integer.parseInt(text(conf, "TileRows")));
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected int nativeGetSpatialReference(long handle) {
		return read(handle, layer -> layer.spatialReference == null ? 0 : layer.spatialReference.wkid, 0);
	}

	/** Only a package file carries its legend inside; folders are the only caches read here. */
	@Implementation
	protected String nativeGetLegendJson(long handle) {
		return null;
	}

	/** Called by the runtime for a tile the view needs: the tile is read from the cache (none when absent). */
	public void requestTile(int level, int row, int col) {
		byte[] bytes = null;
		try {
			bytes = readTile(levelIds[level], row, col);
		} catch (IOException e) {
			// a tile that cannot be read is left out
		}
		tileArrived(handle, level, row, col, bytes);
	}

	/** The runtime's status report goes on to the Java layer. */
	public void updateSpatialReferenceStatus(int status) {
		NativeRuntime.call(realLayer, "updateSpatialReferenceStatus", status).run();
	}

	byte[] readTile(int level, int row, int col) throws IOException {
		File dir = new File(tiles, String.format(Locale.ROOT, "L%02d", level));
		if (packetSize == 0) {
			for (String extension : extensions) {
				File file = new File(dir, String.format(Locale.ROOT, "R%08x/C%08x.%s", row, col, extension));
				if (file.isFile()) {
					return Files.readAllBytes(file.toPath());
				}
			}
			return null;
		}
		int rowStart = row / packetSize * packetSize, colStart = col / packetSize * packetSize;
		String bundle = String.format(Locale.ROOT, "R%04xC%04x", rowStart, colStart);
		File index = new File(dir, bundle + ".bundlx"), data = new File(dir, bundle + ".bundle");
		if (!index.isFile() || !data.isFile()) {
			return null;
		}
		long offset = 0;
		try (RandomAccessFile in = new RandomAccessFile(index, "r")) {
			in.seek(16 + 5L * (packetSize * (col - colStart) + (row - rowStart)));
			for (int i = 0; i < 5; i++) {
				offset |= (long) in.read() << (8 * i);
			}
		}
		try (RandomAccessFile in = new RandomAccessFile(data, "r")) {
			in.seek(offset);
			int length = in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24;
			if (length <= 0) {
				return null;
			}
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return bytes;
		}
	}

	private static Element read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	/** The text of the first element of that name under the given one, or null. */
	private static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagName(name);
		return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
	}
}
