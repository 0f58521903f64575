/*
 * Part of the stand-in for the servers (see StandInServer): stands in for the files and feature
 * services of the CSV, KML and feature layers, under /features/ with data in data/features:
 * - /features/files/{name}: the CSV, KML and image files of data/features/files ({http} in text
 *   replaced); {name}.kmz is packed at each request from {name}.kml (as doc.kml) and the local
 *   files its hrefs name.
 * - /features/link?BBOX=w,s,e,n: the document of a KML network link, made from the view asked
 *   for: one placemark at the centre of the box, named after the number of requests so far.
 * - /features/{service}/FeatureServer/{layer}/{objectId}/attachments: a feature's attachments,
 *   the files of data/features/{service}/attachments/{objectId} named "{id}-{name}", as
 *   {"attachmentInfos":[{"id","contentType","size","name"}]}; .../attachments/{id} the file's bytes,
 *   HTTP 404 for an attachment that does not exist.
 * - /features/{service}/FeatureServer/{layer}: the layer's description,
 *   data/features/{service}/FeatureServer/{layer}.json; .../query (where=1=1) its stored features,
 *   data/features/{service}/FeatureServer/{layer}-features.json, with the fields outFields names (*
 *   for all), the geometry unless returnGeometry is false, projected with Proj4J from the stored
 *   spatial reference to outSR (102100 and 102113 taken as EPSG:3857).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.ObjectNode;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * answer cuts the prefix but keeps its final slash. It then tries the routes in a fixed order:
 * /files/, then /link, then the attachments pattern, and only then a layer whose .json description
 * exists. So an attachments path never reaches the layer route, and a layer without its
 * description file gets 404. Every file is read from disk at each request. The only state kept
 * between requests is the network link's request count.
 */
final class FeatureServices implements StandInServer.Route {

	static final String PREFIX = "/features/";
	private static final Pattern ATTACHMENTS = Pattern.compile("/([^/]+)/FeatureServer/\\d+/(\\d+)/attachments(?:/(\\d+))?/?");
	private static final Pattern LAYER = Pattern.compile("/([^/]+/FeatureServer/\\d+)(/query)?/?");
	private static final CRSFactory CRS = new CRSFactory();
	private static final Pattern LOCAL_HREF = Pattern.compile("<href>\\s*([^<:\\s]+)\\s*</href>");

	private final StandInServer server;
	private final File root;
	private final AtomicInteger linkRequests = new AtomicInteger();

	FeatureServices(StandInServer server, File root) {
		this.server = server;
		this.root = root;
	}

	@Override
	public void answer(Request request) throws IOException {
		String path = request.path.substring(PREFIX.length() - 1);
		Matcher attachments = ATTACHMENTS.matcher(path);
		Matcher layer = LAYER.matcher(path);
		if (path.startsWith("/files/")) {
			file(request, new File(root, path));
		} else if (path.equals("/link")) {
			networkLink(request);
		} else if (attachments.matches()) {
			File folder = new File(root, attachments.group(1) + "/attachments/" + attachments.group(2));
			if (attachments.group(3) == null) {
				list(request, folder);
			} else {
				attachment(request, folder, attachments.group(3));
			}
		} else if (layer.matches() && new File(root, layer.group(1) + ".json").isFile()) {
			File description = new File(root, layer.group(1) + ".json");
			if (layer.group(2) == null) {
				request.json(Request.MAPPER.readTree(server.read(description)));
			} else {
				query(request, new File(root, layer.group(1) + "-features.json"));
			}
		} else {
			request.status(404);
		}
	}

	private void file(Request request, File file) throws IOException {
		String name = file.getName();
		if (name.endsWith(".kmz")) {
			File kml = new File(file.getParentFile(), name.substring(0, name.length() - 4) + ".kml");
			if (kml.isFile()) {
				request.bytes("application/vnd.google-earth.kmz", kmz(kml));
				return;
			}
		}
		if (!file.isFile()) {
			request.status(404);
		} else if (name.endsWith(".kml") || name.endsWith(".csv")) {
			request.bytes(name.endsWith(".kml") ? "application/vnd.google-earth.kml+xml" : "text/csv",
					server.read(file).getBytes(StandardCharsets.UTF_8));
		} else {
			request.bytes(URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file.toPath()));
		}
	}

	private byte[] kmz(File kml) throws IOException {
		String text = server.read(kml);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			for (Matcher href = LOCAL_HREF.matcher(text); href.find();) {
				File file = new File(kml.getParentFile(), href.group(1));
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(href.group(1)));
					zip.write(Files.readAllBytes(file.toPath()));
				}
			}
		}
		return bytes.toByteArray();
	}

	private void networkLink(Request request) throws IOException {
		String bbox = request.param("BBOX");
		if (bbox == null || bbox.split(",").length != 4) {
			request.status(400);
			return;
		}
		String[] box = bbox.split(",");
		double lon = (Double.parseDouble(box[0]) + Double.parseDouble(box[2])) / 2;
		double lat = (Double.parseDouble(box[1]) + Double.parseDouble(box[3])) / 2;
		String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Update "
				+ linkRequests.incrementAndGet() + "</name><Point><coordinates>" + lon + "," + lat
				+ "</coordinates></Point></Placemark></Document></kml>";
		request.bytes("application/vnd.google-earth.kml+xml", kml.getBytes(StandardCharsets.UTF_8));
	}

	/** The stored features with the fields asked for, their geometry in the spatial reference asked for. */
	private void query(Request request, File stored) throws IOException {
		// A real feature service evaluates other SQL where clauses, but here only the literal 1=1
		// is answered; any other clause, or a missing one, gets HTTP 400. Spatial filter, paging
		// and ordering parameters are ignored, so every stored feature comes back.
		if (!"1=1".equals(request.param("where"))) {
			request.error(400, "Unable to complete operation.", "Unsupported where clause: " + request.param("where"));
			return;
		}
		ObjectNode features = (ObjectNode) Request.MAPPER.readTree(server.read(stored));
		int from = features.path("spatialReference").path("wkid").getIntValue();
		int to = request.param("outSR") == null ? from : Integer.parseInt(request.param("outSR"));
		CoordinateTransform transform = new CoordinateTransformFactory().createTransform(crs(from), crs(to));
		String outFields = request.param("outFields") == null ? "" : request.param("outFields");
		for (JsonNode node : features.get("features")) {
			ObjectNode feature = (ObjectNode) node;
			if ("false".equals(request.param("returnGeometry"))) {
				feature.remove("geometry");
			} else {
				project(feature.get("geometry"), transform);
			}
			if (!outFields.equals("*")) {
				((ObjectNode) feature.get("attributes")).retain(Arrays.asList(outFields.split(",")));
			}
		}
		features.putObject("spatialReference").put("wkid", to);
		request.json(features);
	}

	private static CoordinateReferenceSystem crs(int wkid) {
		return CRS.createFromName("EPSG:" + (wkid == 102100 || wkid == 102113 ? 3857 : wkid));
	}

	/** Projects in place each x,y of a geometry: a point's, or each [x,y] of its points, paths or rings. */
	private static void project(JsonNode geometry, CoordinateTransform transform) {
		if (geometry.has("x") && geometry.has("y")) {
			ProjCoordinate point = project(geometry.get("x"), geometry.get("y"), transform);
			((ObjectNode) geometry).put("x", point.x);
			((ObjectNode) geometry).put("y", point.y);
		} else if (geometry.isArray() && geometry.size() >= 2 && geometry.get(0).isNumber()) {
			ProjCoordinate point = project(geometry.get(0), geometry.get(1), transform);
			((ArrayNode) geometry).set(0, DoubleNode.valueOf(point.x));
			((ArrayNode) geometry).set(1, DoubleNode.valueOf(point.y));
		} else {
			for (JsonNode child : geometry) {
				project(child, transform);
			}
		}
	}

	private static ProjCoordinate project(JsonNode x, JsonNode y, CoordinateTransform transform) {
		return transform.transform(new ProjCoordinate(x.getDoubleValue(), y.getDoubleValue()), new ProjCoordinate());
	}

	private static File[] files(File folder) {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private void list(Request request, File folder) throws IOException {
		ObjectNode body = Request.MAPPER.createObjectNode();
		ArrayNode infos = body.putArray("attachmentInfos");
		for (File file : files(folder)) {
			String[] idAndName = file.getName().split("-", 2);
			ObjectNode info = infos.addObject();
			info.put("id", Integer.parseInt(idAndName[0]));
			info.put("contentType", URLConnection.guessContentTypeFromName(idAndName[1]));
			info.put("size", file.length());
			info.put("name", idAndName[1]);
		}
		request.json(body);
	}

	private void attachment(Request request, File folder, String id) throws IOException {
		for (File file : files(folder)) {
			if (file.getName().startsWith(id + "-")) {
				request.bytes(URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
				return;
			}
		}
		request.status(404);
	}
}
