/*
 * Part of the stand-in for the servers (see StandInServer): map and image services under
 * /maps/rest/services/, described by the files data/maps/rest/services/<name>/MapServer.json
 * (or ImageServer.json) and <name>/MapServer/<layer id>.json. It answers the service and layer
 * descriptions, tiles for the level, row and column asked (each with an ETag; a tile outside the
 * service's extent, and level -1, give the service's no-data tile), /export images of the size
 * asked that show the layers the request leaves visible (show/hide/include/exclude, layer
 * definitions, and a time interval against the service's time extent unless a layer's time
 * options turn time off), /exportImage images of the size asked for valid band ids and
 * interpolation, and /legend, built from the renderers of the layer descriptions.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class MapServices implements StandInServer.Route {

	private static final String BAD_INPUT = "Invalid or missing input parameters.";

	private final StandInServer server;
	private final File root;

	MapServices(StandInServer server, File root) {
		this.server = server;
		this.root = root;
	}

	@Override
	public void answer(Request request) throws IOException {
		String rest = request.path.substring(request.path.indexOf("/rest/services/") + 15);
		int at = Math.max(rest.indexOf("/MapServer"), rest.indexOf("/ImageServer"));
		String service = at < 0 ? rest : rest.substring(0, rest.indexOf("Server", at) + 6);
		File file = new File(root, service + ".json");
		if (!file.isFile()) {
			request.error(404, "Service not found", rest);
			return;
		}
		JsonNode description = read(file);
		String operation = rest.substring(service.length());
		try {
			if (operation.isEmpty() || operation.equals("/")) {
				request.json(description);
			} else if (operation.startsWith("/tile/")) {
				tile(request, service, description, operation.substring(6).split("/"));
			} else if (operation.equals("/export")) {
				export(request, service, description);
			} else if (operation.equals("/exportImage")) {
				exportImage(request, description);
			} else if (operation.equals("/legend")) {
				legend(request, service, description);
			} else if (new File(root, service + operation + ".json").isFile()) {
				request.json(read(new File(root, service + operation + ".json")));
			} else {
				request.error(404, "Requested resource not found", operation);
			}
		} catch (IllegalArgumentException e) {
			request.error(400, BAD_INPUT, String.valueOf(e.getMessage()));
		}
	}

	private JsonNode read(File file) throws IOException {
		return Request.MAPPER.readTree(server.read(file));
	}

	/** A tile of the tile size; outside the service's extent, or at level -1, the no-data tile. */
	private void tile(Request request, String service, JsonNode description, String[] index) throws IOException {
		JsonNode tiling = description.get("tileInfo");
		if (tiling == null || index.length != 3) {
			request.error(400, "Tiling is not supported by this service", service);
			return;
		}
		int level = Integer.parseInt(index[0]), row = Integer.parseInt(index[1]), col = Integer.parseInt(index[2]);
		int cols = tiling.get("cols").getIntValue(), rows = tiling.get("rows").getIntValue();
		boolean data = false;
		for (JsonNode lod : tiling.get("lods")) {
			if (lod.get("level").getIntValue() == level) {
				double size = lod.get("resolution").getDoubleValue();
				double xmin = tiling.get("origin").get("x").getDoubleValue() + col * cols * size;
				double ymax = tiling.get("origin").get("y").getDoubleValue() - row * rows * size;
				JsonNode full = description.get("fullExtent");
				data = row >= 0 && col >= 0 && xmin < full.get("xmax").getDoubleValue()
						&& xmin + cols * size > full.get("xmin").getDoubleValue()
						&& ymax > full.get("ymin").getDoubleValue()
						&& ymax - rows * size < full.get("ymax").getDoubleValue();
			}
		}
		String key = data ? service + "/" + level + "/" + row + "/" + col : service + "/nodata";
		request.responseHeader("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
		request.bytes("image/png", data ? Png.named(cols, rows, key) : Png.solid(cols, rows, 0xffcccccc));
	}

	/** An image of the size asked, coloured by the layers it shows; transparent when none is shown. */
	private void export(Request request, String service, JsonNode description) throws IOException {
		int[] size = size(request);
		// The box is only checked here and never drawn. The image depends only on the service, the
		// layers left shown and the layer definitions, and it is always a PNG whatever format is
		// asked. An ArcGIS export, by contrast, draws the map inside the box asked in the format
		// asked.
		bbox(request);
		Set<Integer> shown = visibleLayers(description, request.param("layers"));
		// Layer definitions only become part of the key that picks the image's colour, so they
		// hide nothing. ArcGIS draws only the features that match each layer's where clause.
		JsonNode definitions = json(request.param("layerDefs"));
		JsonNode timeOptions = json(request.param("layerTimeOptions"));
		String time = request.param("time");
		JsonNode timeInfo = description.get("timeInfo");
		if (time != null && timeInfo != null) {
			String[] interval = time.split(",");
			long start = Long.parseLong(interval[0]), end = Long.parseLong(interval[interval.length - 1]);
			JsonNode extent = timeInfo.get("timeExtent");
			boolean overlaps = start <= extent.get(1).getLongValue() && end >= extent.get(0).getLongValue();
			for (Iterator<Integer> it = shown.iterator(); it.hasNext();) {
				JsonNode options = timeOptions == null ? null : timeOptions.get(String.valueOf(it.next()));
				boolean useTime = options == null || options.get("useTime") == null || options.get("useTime").getBooleanValue();
				if (useTime && !overlaps) {
					it.remove();
				}
			}
		}
		String key = service + shown + (definitions == null ? "" : definitions.toString());
		request.bytes("image/png", shown.isEmpty() ? Png.solid(size[0], size[1], 0) : Png.named(size[0], size[1], key));
	}

	/** The leaf layers drawn for a layers parameter ("show:", "hide:", "include:" or "exclude:" ids). */
	private static Set<Integer> visibleLayers(JsonNode description, String layers) {
		Set<Integer> all = new TreeSet<Integer>(), defaults = new TreeSet<Integer>(), listed = new TreeSet<Integer>();
		for (JsonNode layer : description.get("layers")) {
			if (layer.get("subLayerIds") == null || layer.get("subLayerIds").size() == 0) {
				all.add(layer.get("id").getIntValue());
				if (visibleByDefault(description, layer)) {
					defaults.add(layer.get("id").getIntValue());
				}
			}
		}
		if (layers == null) {
			return defaults;
		}
		int colon = layers.indexOf(':');
		if (colon < 0) {
			throw new IllegalArgumentException("layers");
		}
		for (String id : layers.substring(colon + 1).split(",")) {
			if (id.trim().length() > 0) {
				listed.add(Integer.valueOf(id.trim()));
			}
		}
		String option = layers.substring(0, colon);
		Set<Integer> shown = new TreeSet<Integer>(option.equals("show") || option.equals("hide") ? all : defaults);
		if (option.equals("show")) {
			shown.retainAll(listed);
		} else if (option.equals("hide") || option.equals("exclude")) {
			shown.removeAll(listed);
		} else if (option.equals("include")) {
			listed.retainAll(all);
			shown.addAll(listed);
		} else {
			throw new IllegalArgumentException("layers");
		}
		return shown;
	}

	private static boolean visibleByDefault(JsonNode description, JsonNode layer) {
		while (layer != null) {
			if (layer.get("defaultVisibility") != null && !layer.get("defaultVisibility").getBooleanValue()) {
				return false;
			}
			int parent = layer.get("parentLayerId") == null ? -1 : layer.get("parentLayerId").getIntValue();
			JsonNode next = null;
			for (JsonNode candidate : description.get("layers")) {
				if (candidate.get("id").getIntValue() == parent) {
					next = candidate;
				}
			}
			layer = next;
		}
		return true;
	}

	/** An image of the size asked, coloured by the bands and rules asked. */
	private void exportImage(Request request, JsonNode description) throws IOException {
		int[] size = size(request);
		bbox(request);
		StringBuilder key = new StringBuilder();
		String bandIds = request.param("bandIds");
		if (bandIds != null) {
			for (String band : bandIds.split(",")) {
				int id = Integer.parseInt(band.trim());
				if (id < 0 || id >= description.get("bandCount").getIntValue()) {
					throw new IllegalArgumentException("bandIds");
				}
				key.append(id);
			}
		}
		String interpolation = request.param("interpolation");
		if (interpolation != null && !interpolation.matches("RSP_(BilinearInterpolation|CubicConvolution|Majority|NearestNeighbor)")) {
			throw new IllegalArgumentException("interpolation");
		}
		key.append(interpolation).append(json(request.param("mosaicRule"))).append(json(request.param("renderingRule")));
		// The band ids, interpolation and rules only pick the PNG's colour, and the box and format
		// are ignored. An ArcGIS image service applies them to the pixels it returns.
		request.bytes("image/png", Png.named(size[0], size[1], key.toString()));
	}

	/** The legend of each leaf layer that has a description, from its renderer's symbols and labels. */
	private void legend(Request request, String service, JsonNode description) throws IOException {
		ObjectNode body = Request.MAPPER.createObjectNode();
		ArrayNode layers = body.putArray("layers");
		for (JsonNode layer : description.get("layers")) {
			File file = new File(root, service + "/" + layer.get("id").getIntValue() + ".json");
			if (!file.isFile()) {
				continue;
			}
			JsonNode info = read(file);
			ObjectNode entry = layers.addObject();
			entry.put("layerId", info.get("id"));
			entry.put("layerName", info.get("name"));
			entry.put("layerType", info.get("type"));
			entry.put("minScale", info.get("minScale"));
			entry.put("maxScale", info.get("maxScale"));
			ArrayNode legend = entry.putArray("legend");
			JsonNode renderer = info.path("drawingInfo").path("renderer");
			List<JsonNode> classes = new ArrayList<JsonNode>();
			for (String list : new String[] { "uniqueValueInfos", "classBreakInfos" }) {
				for (JsonNode item : renderer.path(list)) {
					classes.add(item);
				}
			}
			if (classes.isEmpty() && renderer.has("symbol")) {
				classes.add(renderer);
			}
			for (JsonNode item : classes) {
				// Each swatch is a 20 by 20 square filled with the symbol's colour alone, whatever
				// the symbol's type, outline or picture. ArcGIS draws the symbol itself in its
				// legend images.
				ObjectNode swatch = legend.addObject();
				swatch.put("label", item.path("label").asText());
				swatch.put("url", Integer.toHexString(item.toString().hashCode()));
				swatch.put("imageData", Base64.getEncoder().encodeToString(
						Png.solid(20, 20, argb(item.path("symbol").path("color")))));
				swatch.put("contentType", "image/png");
				swatch.put("height", 20);
				swatch.put("width", 20);
				if (item.has("value")) {
					swatch.putArray("values").add(item.get("value").asText());
				}
			}
		}
		request.json(body);
	}

	private static int[] size(Request request) {
		String size = request.param("size");
		String[] parts = size == null ? new String[] { "400", "400" } : size.split(",");
		int width = Integer.parseInt(parts[0].trim()), height = Integer.parseInt(parts[1].trim());
		if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
			throw new IllegalArgumentException("size");
		}
		return new int[] { width, height };
	}

	private static void bbox(Request request) {
		String bbox = request.param("bbox");
		String[] parts = bbox == null ? new String[0] : bbox.split(",");
		if (parts.length != 4 || !(Double.parseDouble(parts[0]) < Double.parseDouble(parts[2]))
				|| !(Double.parseDouble(parts[1]) < Double.parseDouble(parts[3]))) {
			throw new IllegalArgumentException("bbox");
		}
	}

	private static JsonNode json(String text) throws IOException {
		if (text == null) {
			return null;
		}
		try {
			return Request.MAPPER.readTree(text);
		} catch (IOException e) {
			throw new IllegalArgumentException(text);
		}
	}

	/** An Esri colour [r,g,b,a] as ARGB; opaque black when absent. */
	private static int argb(JsonNode color) {
		if (color.size() < 3) {
			return 0xff000000;
		}
		int alpha = color.size() > 3 ? color.get(3).getIntValue() : 255;
		return alpha << 24 | color.get(0).getIntValue() << 16 | color.get(1).getIntValue() << 8 | color.get(2).getIntValue();
	}
}
