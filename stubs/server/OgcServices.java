/*
 * Part of the stand-in for the servers (see StandInServer): stands in for the Bing Maps imagery
 * service, the OpenStreetMap tile servers and WMS services, from the files in data/ogc.
 * - Bing (data/ogc/bing.json), reached through the proxy setting at dev.virtualearth.net:
 *   /REST/V1/Imagery/Metadata/{style}?key= answers the imagery metadata of the style when the key
 *   is one of the data's keys (HTTP 401 otherwise, a blank key included); its image URL and brand
 *   logo point at /bing/ on this server, which serves the tiles by subdomain, style letter,
 *   quadkey and culture (/bing/tiles/{subdomain}/{letter}{quadkey}.png?mkt=) and the logo.
 * - OpenStreetMap (data/ogc/osm.json): z/x/y tiles on the tile hosts (through the proxy setting),
 *   and for app-given servers at /osm/{key}/{server}/{z}/{x}/{y}.png with a key from the data.
 * - WMS (data/ogc/wms/{service}.json, at /wms/{service}): GetCapabilities in 1.1.1 and 1.3.0 (the
 *   highest when no version is asked), GetMap of the layers, CRS, box, size and format asked, and
 *   GetLegendGraphic; a request it cannot serve gets a service exception report.
 * Tiles, maps and legends are images of one colour computed from what was asked.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

final class OgcServices {

	private static final double EARTH_RADIUS = 6378137.0;

	private final StandInServer server;
	private final File root;

	private OgcServices(StandInServer server, File root) {
		this.server = server;
		this.root = root;
	}

	/** Adds the Bing, OpenStreetMap and WMS routes to the server. */
	static void register(StandInServer server) {
		OgcServices services = new OgcServices(server, new File(server.data, "ogc"));
		server.route("dev.virtualearth.net/REST/", services::bingMetadata);
		server.route("/bing/", services::bingImage);
		try {
			for (JsonNode host : Request.MAPPER.readTree(new File(services.root, "osm.json")).get("hosts")) {
				server.route(host.getTextValue() + "/", request -> services.osmTile(request, false));
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server.route("/osm/", request -> services.osmTile(request, true));
		server.route("/wms/", services::wms);
	}

	private JsonNode json(String name) throws IOException {
		return Request.MAPPER.readTree(server.read(new File(root, name)));
	}

	// Bing

	private void bingMetadata(Request request) throws IOException {
		JsonNode data = json("bing.json");
		String style = request.path.substring(request.path.lastIndexOf('/') + 1);
		String key = request.param("key");
		boolean known = false;
		for (JsonNode k : data.get("keys")) {
			known |= k.getTextValue().equals(key);
		}
		ObjectNode body = Request.MAPPER.createObjectNode();
		body.put("authenticationResultCode", known ? "ValidCredentials" : "InvalidCredentials");
		body.put("brandLogoUri", server.httpUrl() + "/bing/logo.png");
		body.put("copyright", data.get("copyright").getTextValue());
		if (!known || !request.path.contains("/Imagery/Metadata/") || !data.get("styles").has(style)) {
			int status = known ? 400 : 401;
			body.put("statusCode", status);
			body.put("statusDescription", known ? "Bad Request" : "Unauthorized");
			body.putArray("errorDetails").add(known ? "The imagery set " + style + " is not known."
					: "Access was denied. The key is not valid or is missing.");
			body.putArray("resourceSets");
			request.send(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		ObjectNode set = body.putArray("resourceSets").addObject();
		set.put("estimatedTotal", 1);
		ObjectNode resource = set.putArray("resources").addObject();
		resource.put("__type", "ImageryMetadata");
		boolean labelled = false;
		for (JsonNode l : data.get("labelled")) {
			labelled |= l.getTextValue().equals(style);
		}
		resource.put("imageUrl", server.httpUrl() + "/bing/tiles/{subdomain}/" + data.get("styles").get(style).getTextValue()
				+ "{quadkey}.png" + (labelled ? "?mkt={culture}" : ""));
		resource.put("imageUrlSubdomains", data.get("subdomains"));
		for (String field : new String[] { "imageWidth", "imageHeight", "zoomMin", "zoomMax" }) {
			resource.put(field, data.get(field).getIntValue());
		}
		resource.putNull("vintageStart");
		resource.putNull("vintageEnd");
		body.put("statusCode", 200);
		body.put("statusDescription", "OK");
		// The trace id is a hash of the style and key, so it repeats for every request with the
		// same pair. Bing gives each request its own trace id.
		body.put("traceId", Integer.toHexString((style + key).hashCode()));
		request.json(body);
	}

	/** The logo, or a tile: 404 for a subdomain, style letter or quadkey the data does not give. */
	private void bingImage(Request request) throws IOException {
		JsonNode data = json("bing.json");
		if (request.path.equals("/bing/logo.png")) {
			JsonNode logo = data.get("logo");
			request.bytes("image/png", Png.named(logo.get("width").getIntValue(), logo.get("height").getIntValue(), "logo"));
			return;
		}
		String[] parts = request.path.split("/");
		boolean subdomain = false;
		for (JsonNode s : data.get("subdomains")) {
			subdomain |= parts.length == 5 && s.getTextValue().equals(parts[3]);
		}
		String name = parts.length == 5 ? parts[4] : "";
		String quadkey = name.length() > 5 ? name.substring(1, name.length() - 4) : "";
		boolean letter = false;
		for (JsonNode l : data.get("styles")) {
			letter |= name.startsWith(l.getTextValue());
		}
		if (!subdomain || !letter || !name.endsWith(".png") || !quadkey.matches("[0-3]+")
				|| quadkey.length() < data.get("zoomMin").getIntValue() || quadkey.length() > data.get("zoomMax").getIntValue()) {
			request.status(404);
			return;
		}
		String culture = request.param("mkt");
		request.bytes("image/png", Png.named(data.get("imageWidth").getIntValue(), data.get("imageHeight").getIntValue(),
				name.charAt(0) + quadkey + (culture == null ? "" : culture)));
	}

	// OpenStreetMap

	/** A z/x/y tile: 403 for a missing or unknown key, 404 for a tile outside the levels or the level's grid. */
	private void osmTile(Request request, boolean keyed) throws IOException {
		JsonNode data = json("osm.json");
		String[] parts = request.path.split("/");
		if (keyed) {
			boolean known = false;
			for (JsonNode k : data.get("keys")) {
				known |= parts.length > 2 && k.getTextValue().equals(parts[2]);
			}
			if (!known) {
				request.status(403);
				return;
			}
		}
		int n = parts.length;
		try {
			int z = Integer.parseInt(parts[n - 3]);
			int x = Integer.parseInt(parts[n - 2]);
			int y = Integer.parseInt(parts[n - 1].substring(0, parts[n - 1].length() - 4));
			if (!parts[n - 1].endsWith(".png") || z < 0 || z > data.get("maxZoom").getIntValue() || x < 0 || y < 0
					|| x >= 1 << z || y >= 1 << z) {
				throw new NumberFormatException();
			}
		} catch (RuntimeException e) {
			request.status(404);
			return;
		}
		request.bytes("image/png", Png.named(256, 256, request.host + request.path));
	}

	// WMS

	private void wms(Request request) throws IOException {
		String service = request.path.substring("/wms/".length());
		File file = new File(root, "wms/" + service + ".json");
		if (service.contains("/") || !file.isFile()) {
			request.status(404);
			return;
		}
		JsonNode data = Request.MAPPER.readTree(server.read(file));
		String asked = param(request, "VERSION");
		// Any version not starting with 1.1 is answered as 1.3.0, 1.0.0 included. WMS version
		// negotiation would answer a version below all supported ones with the lowest supported,
		// 1.1.1 here.
		String version = asked != null && asked.startsWith("1.1") ? "1.1.1" : "1.3.0";
		String operation = String.valueOf(param(request, "REQUEST"));
		// GetMap passes without SERVICE in either version. WMS 1.3.0 makes SERVICE=WMS mandatory
		// for GetMap as well.
		if (!"WMS".equalsIgnoreCase(param(request, "SERVICE")) && !"GetMap".equalsIgnoreCase(operation)) {
			exception(request, version, "InvalidParameterValue", "SERVICE must be WMS");
		} else if (operation.equalsIgnoreCase("GetCapabilities")) {
			request.bytes(version.equals("1.3.0") ? "text/xml" : "application/vnd.ogc.wms_xml",
					capabilities(data, server.httpUrl() + request.path, version).getBytes(StandardCharsets.UTF_8));
		} else if (operation.equalsIgnoreCase("GetMap")) {
			getMap(request, data, version);
		} else if (operation.equalsIgnoreCase("GetLegendGraphic")) {
			String layer = param(request, "LAYER");
			if (named(data.get("layer"), new ArrayList<JsonNode>()).stream().noneMatch(l -> l.get("name").getTextValue().equals(layer))) {
				exception(request, version, "LayerNotDefined", "No layer " + layer);
			} else {
				request.bytes("image/png", Png.named(20, 20, layer));
			}
		} else {
			exception(request, version, "OperationNotSupported", "No operation " + operation);
		}
	}

	/** A parameter by its name in any case, as WMS reads them. */
	private static String param(Request request, String name) {
		for (Map.Entry<String, String> e : request.params.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static List<JsonNode> named(JsonNode layer, List<JsonNode> into) {
		if (layer.has("name")) {
			into.add(layer);
		}
		for (JsonNode child : layer.path("layers")) {
			named(child, into);
		}
		return into;
	}

	private void getMap(Request request, JsonNode data, String version) throws IOException {
		boolean v130 = version.equals("1.3.0");
		String crs = param(request, v130 ? "CRS" : "SRS");
		// STYLES, TRANSPARENT, BGCOLOR and EXCEPTIONS are never read here, though WMS GetMap makes
		// STYLES mandatory and honours the others.
		String layers = String.valueOf(param(request, "LAYERS"));
		String format = param(request, "FORMAT");
		Set<String> known = new LinkedHashSet<String>();
		for (JsonNode l : named(data.get("layer"), new ArrayList<JsonNode>())) {
			known.add(l.get("name").getTextValue());
		}
		Set<String> crsNames = new LinkedHashSet<String>();
		for (JsonNode c : data.get("layer").get("crs")) {
			crsNames.add(c.getTextValue());
		}
		double[] box = new double[4];
		int width;
		int height;
		try {
			String[] b = param(request, "BBOX").split(",");
			for (int i = 0; i < 4; i++) {
				box[i] = Double.parseDouble(b[i]);
			}
			width = Integer.parseInt(param(request, "WIDTH"));
			height = Integer.parseInt(param(request, "HEIGHT"));
		} catch (RuntimeException e) {
			exception(request, version, "MissingDimensionValue", "BBOX, WIDTH and HEIGHT must be numbers");
			return;
		}
		for (String layer : layers.split(",")) {
			if (!known.contains(layer)) {
				exception(request, version, "LayerNotDefined", "No layer " + layer);
				return;
			}
		}
		if (!crsNames.contains(crs) || !v130 && crs.startsWith("CRS:")) {
			exception(request, version, v130 ? "InvalidCRS" : "InvalidSRS", "Not served in " + crs);
		} else if (!(box[0] < box[2]) || !(box[1] < box[3]) || width <= 0 || height <= 0 || width > 4096 || height > 4096) {
			exception(request, version, "InvalidParameterValue", "Bad BBOX or size");
		} else if (!contains(data.get("formats"), format)) {
			exception(request, version, "InvalidFormat", "No format " + format);
		} else if (format.equals("image/png")) {
			request.bytes(format, Png.named(width, height, layers + crs));
		} else {
			// Every listed format other than image/png is answered with JPEG bytes sent under the
			// format's own name. A WMS encodes the map in the format actually asked.
			BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = picture.createGraphics();
			g.setColor(new Color((layers + crs).hashCode()));
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(picture, "jpeg", out);
			request.bytes(format, out.toByteArray());
		}
	}

	private static boolean contains(JsonNode list, String value) {
		for (JsonNode v : list) {
			if (v.getTextValue().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void exception(Request request, String version, String code, String message) throws IOException {
		boolean v130 = version.equals("1.3.0");
		// The report is always this XML, whatever the EXCEPTIONS parameter asks. WMS also offers
		// exceptions as an image or a blank map.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServiceExceptionReport version=\"" + version + "\""
				+ (v130 ? " xmlns=\"http://www.opengis.net/ogc\"" : "") + "><ServiceException code=\"" + code + "\">"
				+ escape(message) + "</ServiceException></ServiceExceptionReport>";
		request.bytes(v130 ? "text/xml" : "application/vnd.ogc.se_xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The capabilities document of the version: 1.3.0 names CRS and gives EPSG:4326 boxes latitude first. */
	private static String capabilities(JsonNode data, String url, String version) {
		boolean v130 = version.equals("1.3.0");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (v130) {
			xml.append("<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\" "
					+ "xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
		} else {
			xml.append("<!DOCTYPE WMT_MS_Capabilities SYSTEM \"http://schemas.opengis.net/wms/1.1.1/WMS_MS_Capabilities.dtd\">\n"
					+ "<WMT_MS_Capabilities version=\"1.1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
		}
		String resource = "<OnlineResource xlink:type=\"simple\" xlink:href=\"" + escape(url) + "?\"/>";
		String dcp = "<DCPType><HTTP><Get>" + resource + "</Get></HTTP></DCPType>";
		xml.append("<Service><Name>").append(v130 ? "WMS" : "OGC:WMS").append("</Name><Title>")
				.append(escape(data.get("title").getTextValue())).append("</Title>").append(resource).append("</Service>");
		xml.append("<Capability><Request><GetCapabilities><Format>").append(v130 ? "text/xml" : "application/vnd.ogc.wms_xml")
				.append("</Format>").append(dcp).append("</GetCapabilities><GetMap>");
		for (JsonNode format : data.get("formats")) {
			xml.append("<Format>").append(escape(format.getTextValue())).append("</Format>");
		}
		xml.append(dcp).append("</GetMap></Request><Exception><Format>").append(v130 ? "XML" : "application/vnd.ogc.se_xml")
				.append("</Format></Exception>");
		layer(xml, data.get("layer"), url, version, null);
		xml.append("</Capability></").append(v130 ? "WMS_Capabilities" : "WMT_MS_Capabilities").append(">");
		return xml.toString();
	}

	private static void layer(StringBuilder xml, JsonNode layer, String url, String version, JsonNode parentBox) {
		boolean v130 = version.equals("1.3.0");
		JsonNode box = layer.has("box") ? layer.get("box") : parentBox;
		double w = box.get(0).getDoubleValue(), s = box.get(1).getDoubleValue(), e = box.get(2).getDoubleValue(),
				n = box.get(3).getDoubleValue();
		xml.append("<Layer>");
		if (layer.has("name")) {
			xml.append("<Name>").append(escape(layer.get("name").getTextValue())).append("</Name>");
		}
		xml.append("<Title>").append(escape(layer.get("title").getTextValue())).append("</Title>");
		for (JsonNode crs : layer.path("crs")) {
			if (v130 || !crs.getTextValue().startsWith("CRS:")) {
				xml.append(v130 ? "<CRS>" : "<SRS>").append(crs.getTextValue()).append(v130 ? "</CRS>" : "</SRS>");
			}
		}
		if (v130) {
			xml.append("<EX_GeographicBoundingBox><westBoundLongitude>").append(w).append("</westBoundLongitude><eastBoundLongitude>")
					.append(e).append("</eastBoundLongitude><southBoundLatitude>").append(s)
					.append("</southBoundLatitude><northBoundLatitude>").append(n).append("</northBoundLatitude></EX_GeographicBoundingBox>");
		} else {
			xml.append("<LatLonBoundingBox minx=\"").append(w).append("\" miny=\"").append(s).append("\" maxx=\"").append(e)
					.append("\" maxy=\"").append(n).append("\"/>");
		}
		String attribute = v130 ? "CRS" : "SRS";
		double[] geographic = v130 ? new double[] { s, w, n, e } : new double[] { w, s, e, n };
		double[] mercator = { mercatorX(w), mercatorY(s), mercatorX(e), mercatorY(n) };
		for (Object[] b : new Object[][] { { "EPSG:4326", geographic }, { "EPSG:3857", mercator } }) {
			double[] v = (double[]) b[1];
			xml.append("<BoundingBox ").append(attribute).append("=\"").append(b[0]).append("\" minx=\"").append(v[0])
					.append("\" miny=\"").append(v[1]).append("\" maxx=\"").append(v[2]).append("\" maxy=\"").append(v[3]).append("\"/>");
		}
		if (layer.path("legend").getBooleanValue()) {
			String legend = url + "?SERVICE=WMS&REQUEST=GetLegendGraphic&VERSION=" + version + "&FORMAT=image/png&LAYER="
					+ layer.get("name").getTextValue();
			xml.append("<Style><Name>default</Name><Title>Default</Title><LegendURL width=\"20\" height=\"20\"><Format>image/png</Format>"
					+ "<OnlineResource xlink:type=\"simple\" xlink:href=\"").append(escape(legend)).append("\"/></LegendURL></Style>");
		}
		for (JsonNode child : layer.path("layers")) {
			layer(xml, child, url, version, box);
		}
		xml.append("</Layer>");
	}

	private static double mercatorX(double longitude) {
		return EARTH_RADIUS * Math.toRadians(longitude);
	}

	private static double mercatorY(double latitude) {
		double clamped = Math.max(-85.0511287798, Math.min(85.0511287798, latitude));
		return EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
	}
}
