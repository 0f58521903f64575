/*
 * Part of the stand-in for the servers (see StandInServer): stands in for a geoprocessing server,
 * whose services live under /maps/rest/services/gp/{service}/GPServer. The service and task
 * descriptions come from data/gp/{service}.json ("tasksOf" takes the tasks of another service, run
 * with this service's execution type). execute (synchronous services) and submitJob (asynchronous
 * ones) run the task over the inputs received: BufferPoints buffers each input point by the linear
 * unit, in the processing spatial reference, returns the polygons in the output spatial reference
 * (WGS84 and Web Mercator are known), and derives a label, the area total (times the area
 * factor), the count and a "valid until" date from the other inputs. Jobs run on their own thread;
 * their status, their results as data, and a result image (a PNG drawing the result polygons) are
 * served from /jobs/{jobId}.
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * answer splits the path after the prefix into service, GPServer, task, operation and job parts,
 * and reloads the service description from disk at each request. execute runs the tool on the
 * calling thread. submitJob stores a Job in jobs and hands it to the single daemon runner thread,
 * so jobs run one at a time in submission order. The runner writes a job's volatile status,
 * messages and results, and the status, result and image requests read them. results is set before
 * the status turns to esriJobSucceeded, which status relies on when it reads job.status first.
 * Jobs are never removed from the map.
 */
public final class GeoprocessingService implements StandInServer.Route {

	static final String PREFIX = "/maps/rest/services/gp/";
	private static final double EARTH_RADIUS = 6378137.0;
	private static final double METERS_PER_DEGREE = EARTH_RADIUS * Math.PI / 180;
	private static final int IMAGE_SIZE = 400;

	private final StandInServer server;
	private final File root;
	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	private final AtomicInteger jobCount = new AtomicInteger();
	private final ExecutorService runner = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "stand-in-gp-jobs");
		t.setDaemon(true);
		return t;
	});

	/** A task that cannot run over the inputs it was given; its message is the tool's error. */
	static final class ToolFailure extends Exception {
		private static final long serialVersionUID = 1L;

		ToolFailure(String message) {
			super(message);
		}
	}

	static final class Job {
		final String id;
		final String taskUrl;
		final Map<String, JsonNode> inputs;
		volatile String status = "esriJobSubmitted";
		volatile ArrayNode messages = JsonNodeFactory.instance.arrayNode();
		volatile Map<String, ObjectNode> results;

		Job(String id, String taskUrl, Map<String, JsonNode> inputs) {
			this.id = id;
			this.taskUrl = taskUrl;
			this.inputs = inputs;
		}
	}

	GeoprocessingService(StandInServer server, File root) {
		this.server = server;
		this.root = root;
	}

	@Override
	public void answer(Request request) throws IOException {
		String[] parts = request.path.substring(PREFIX.length()).split("/");
		ObjectNode service = parts.length >= 2 && "GPServer".equals(parts[1]) ? service(parts[0]) : null;
		if (service == null) {
			request.error(404, "Requested resource not found", request.path);
			return;
		}
		if (parts.length == 2) {
			ObjectNode info = copy(service);
			ArrayNode names = info.putArray("tasks");
			for (JsonNode task : service.get("tasks")) {
				names.add(task.path("name").getTextValue());
			}
			request.json(info);
			return;
		}
		JsonNode task = null;
		for (JsonNode each : service.get("tasks")) {
			if (parts[2].equals(each.path("name").getTextValue())) {
				task = each;
			}
		}
		if (task == null) {
			request.error(400, "Unable to complete operation.", "Task not found: " + parts[2]);
			return;
		}
		String taskUrl = (request.secure ? server.httpsUrl() : server.httpUrl()) + PREFIX + parts[0] + "/GPServer/"
				+ parts[2];
		boolean synchronous = "esriExecutionTypeSynchronous".equals(task.path("executionType").getTextValue());
		String operation = parts.length > 3 ? parts[3] : "";
		if (parts.length == 3) {
			request.json(task);
		} else if ("execute".equals(operation) || "submitJob".equals(operation)) {
			if (synchronous != "execute".equals(operation)) {
				request.error(400, "Unable to complete operation.",
						operation + " is not supported by an " + task.path("executionType").getTextValue() + " task");
				return;
			}
			Map<String, JsonNode> inputs = inputs(request, task);
			if (inputs == null) {
				return;
			}
			if (synchronous) {
				execute(request, task, inputs);
			} else {
				submitJob(request, task, taskUrl, inputs);
			}
		} else if ("jobs".equals(operation) && parts.length > 4) {
			Job job = jobs.get(parts[4]);
			if (job == null || !job.taskUrl.endsWith(PREFIX + parts[0] + "/GPServer/" + parts[2])) {
				request.error(400, "Invalid Job ID", parts[4]);
			} else if (parts.length == 5) {
				request.json(status(job));
			} else if (parts.length == 7 && "results".equals(parts[5])) {
				result(request, job, parts[6]);
			} else if (parts.length == 7 && "images".equals(parts[5]) && parts[6].endsWith(".png")) {
				image(request, job, parts[6].substring(0, parts[6].length() - 4));
			} else {
				request.error(404, "Requested resource not found", request.path);
			}
		} else {
			request.error(404, "Requested resource not found", request.path);
		}
	}

	/** The service description, its tasks taken with this service's execution type. */
	private ObjectNode service(String name) throws IOException {
		File file = new File(root, name + ".json");
		if (!file.isFile()) {
			return null;
		}
		ObjectNode service = (ObjectNode) Request.MAPPER.readTree(server.read(file));
		if (service.has("tasksOf")) {
			ObjectNode other = service(service.remove("tasksOf").getTextValue());
			ArrayNode tasks = service.putArray("tasks");
			for (JsonNode task : other.get("tasks")) {
				ObjectNode copy = copy(task);
				copy.put("executionType", service.path("executionType").getTextValue());
				tasks.add(copy);
			}
		}
		return service;
	}

	/** The input values by name: the request's, else the task's defaults; null once an error is sent. */
	private Map<String, JsonNode> inputs(Request request, JsonNode task) throws IOException {
		Map<String, JsonNode> inputs = new LinkedHashMap<String, JsonNode>();
		for (JsonNode parameter : task.get("parameters")) {
			if (!"esriGPParameterDirectionInput".equals(parameter.path("direction").getTextValue())) {
				continue;
			}
			String name = parameter.path("name").getTextValue();
			String text = request.param(name);
			JsonNode value = parameter.get("defaultValue");
			try {
				if (text != null) {
					String type = parameter.path("dataType").getTextValue();
					if ("GPString".equals(type)) {
						value = JsonNodeFactory.instance.textNode(text);
					} else if ("GPBoolean".equals(type)) {
						value = JsonNodeFactory.instance.booleanNode(Boolean.parseBoolean(text));
					} else if ("GPLong".equals(type) || "GPDate".equals(type)) {
						value = JsonNodeFactory.instance.numberNode(Long.parseLong(text));
					} else if ("GPDouble".equals(type)) {
						value = JsonNodeFactory.instance.numberNode(Double.parseDouble(text));
					} else {
						value = Request.MAPPER.readTree(text);
					}
				}
			} catch (IOException | NumberFormatException e) {
				value = null;
			}
			if (value == null && !"esriGPParameterTypeOptional".equals(parameter.path("parameterType").getTextValue())) {
				request.error(400, "Unable to complete operation.", "Invalid value for parameter " + name);
				return null;
			}
			inputs.put(name, value);
		}
		for (String environment : new String[] { "env:outSR", "env:processSR" }) {
			if (request.param(environment) != null) {
				inputs.put(environment, JsonNodeFactory.instance.numberNode(Integer.parseInt(request.param(environment))));
			}
		}
		return inputs;
	}

	private void execute(Request request, JsonNode task, Map<String, JsonNode> inputs) throws IOException {
		ArrayNode messages = JsonNodeFactory.instance.arrayNode();
		try {
			Map<String, ObjectNode> results = run(task, inputs, messages);
			ObjectNode body = JsonNodeFactory.instance.objectNode();
			ArrayNode list = body.putArray("results");
			for (ObjectNode result : results.values()) {
				list.add(result);
			}
			body.put("messages", messages);
			request.json(body);
		} catch (ToolFailure failure) {
			request.error(500, "Error executing tool.", failure.getMessage());
		}
	}

	private void submitJob(Request request, JsonNode task, String taskUrl, Map<String, JsonNode> inputs)
			throws IOException {
		Job job = new Job("j" + jobCount.incrementAndGet() + Long.toHexString(System.nanoTime()), taskUrl, inputs);
		jobs.put(job.id, job);
		runner.submit(() -> {
			job.status = "esriJobExecuting";
			ArrayNode messages = JsonNodeFactory.instance.arrayNode();
			try {
				job.results = run(task, job.inputs, messages);
				job.messages = messages;
				job.status = "esriJobSucceeded";
			} catch (ToolFailure failure) {
				message(messages, "esriJobMessageTypeError", failure.getMessage());
				job.messages = messages;
				job.status = "esriJobFailed";
			}
		});
		request.json(status(job));
	}

	private ObjectNode status(Job job) {
		ObjectNode body = JsonNodeFactory.instance.objectNode();
		body.put("jobId", job.id);
		String status = job.status;
		body.put("jobStatus", status);
		Map<String, ObjectNode> results = job.results;
		if ("esriJobSucceeded".equals(status)) {
			ObjectNode urls = body.putObject("results");
			for (String name : results.keySet()) {
				urls.putObject(name).put("paramUrl", "results/" + name);
			}
		}
		ObjectNode inputs = body.putObject("inputs");
		for (String name : job.inputs.keySet()) {
			if (!name.startsWith("env:")) {
				inputs.putObject(name).put("paramUrl", "inputs/" + name);
			}
		}
		body.put("messages", job.messages);
		return body;
	}

	/**
	 * One result: as data (returnType=data), or else, for features, as a map image of them. outSR
	 * projects result features.
	 */
	private void result(Request request, Job job, String name) throws IOException {
		ObjectNode result = job.results == null ? null : job.results.get(name);
		if (result == null) {
			request.error(400, "Unable to complete operation.",
					"Job " + job.id + " (" + job.status + ") has no result " + name);
			return;
		}
		result = project(result, request.param("outSR"));
		if (!"GPFeatureRecordSetLayer".equals(result.path("dataType").getTextValue())
				|| "data".equals(request.param("returnType"))) {
			request.json(result);
			return;
		}
		double[] extent = extent(result.get("value"));
		ObjectNode image = JsonNodeFactory.instance.objectNode();
		image.put("paramName", name);
		image.put("dataType", "GPMapImage");
		ObjectNode mapImage = image.putObject("value").putObject("mapImage");
		mapImage.put("href", job.taskUrl + "/jobs/" + job.id + "/images/" + name + ".png"
				+ (request.param("outSR") == null ? "" : "?outSR=" + request.param("outSR")));
		mapImage.put("width", IMAGE_SIZE);
		mapImage.put("height", IMAGE_SIZE);
		ObjectNode box = mapImage.putObject("extent");
		box.put("xmin", extent[0]);
		box.put("ymin", extent[1]);
		box.put("xmax", extent[2]);
		box.put("ymax", extent[3]);
		box.put("spatialReference", result.path("value").path("spatialReference"));
		request.json(image);
	}

	/** The PNG drawing a feature result's polygons over the extent its map image reports. */
	private void image(Request request, Job job, String name) throws IOException {
		ObjectNode result = job.results == null ? null : job.results.get(name);
		if (result == null || !"GPFeatureRecordSetLayer".equals(result.path("dataType").getTextValue())) {
			request.error(400, "Unable to complete operation.", "Job " + job.id + " has no image " + name);
			return;
		}
		JsonNode value = project(result, request.param("outSR")).get("value");
		double[] extent = extent(value);
		double scale = IMAGE_SIZE / (extent[2] - extent[0]);
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setStroke(new BasicStroke(2));
		for (JsonNode feature : value.path("features")) {
			for (JsonNode ring : feature.path("geometry").path("rings")) {
				Path2D.Double path = new Path2D.Double();
				for (JsonNode point : ring) {
					double x = (point.get(0).getDoubleValue() - extent[0]) * scale;
					double y = (extent[3] - point.get(1).getDoubleValue()) * scale;
					if (path.getCurrentPoint() == null) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				path.closePath();
				g.setColor(new Color(0, 92, 230, 96));
				g.fill(path);
				g.setColor(new Color(0, 92, 230));
				g.draw(path);
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		request.bytes("image/png", png.toByteArray());
	}

	/** Runs the task over the inputs; the results by name in the task's order of outputs. */
	private Map<String, ObjectNode> run(JsonNode task, Map<String, JsonNode> inputs, ArrayNode messages)
			throws ToolFailure {
		String name = task.path("name").getTextValue();
		message(messages, "esriJobMessageTypeInformative", "Executing (" + name + ")");
		Map<String, JsonNode> values;
		if ("BufferPoints".equals(name)) {
			values = bufferPoints(inputs, messages);
		} else {
			// A real geoprocessing server runs whatever tool a published task stands for, but here
			// any task not named BufferPoints fails with a tool error, even though its description
			// and parameters are still served.
			throw new ToolFailure("No tool is behind task " + name);
		}
		Map<String, ObjectNode> results = new LinkedHashMap<String, ObjectNode>();
		for (JsonNode parameter : task.get("parameters")) {
			String output = parameter.path("name").getTextValue();
			if (values.containsKey(output)) {
				ObjectNode result = JsonNodeFactory.instance.objectNode();
				result.put("paramName", output);
				result.put("dataType", parameter.path("dataType").getTextValue());
				result.put("value", values.get(output));
				results.put(output, result);
			}
		}
		message(messages, "esriJobMessageTypeInformative", "Succeeded (" + name + ")");
		return results;
	}

	private Map<String, JsonNode> bufferPoints(Map<String, JsonNode> inputs, ArrayNode messages) throws ToolFailure {
		JsonNode features = inputs.get("Input_Features");
		int inSR = features.path("spatialReference").path("wkid").getValueAsInt(4326);
		int processSR = inputs.containsKey("env:processSR") ? inputs.get("env:processSR").getIntValue() : inSR;
		int outSR = inputs.containsKey("env:outSR") ? inputs.get("env:outSR").getIntValue() : inSR;
		// A real server would project other spatial references, but here any input, processing or
		// output wkid other than 4326 or a Web Mercator wkid fails the whole task before anything
		// is buffered.
		for (int wkid : new int[] { inSR, processSR, outSR }) {
			if (wkid != 4326 && !webMercator(wkid)) {
				throw new ToolFailure("Spatial reference " + wkid + " is not supported");
			}
		}
		JsonNode unit = inputs.get("Distance");
		String units = unit.path("units").getTextValue();
		double meters = unit.path("distance").getValueAsDouble() * metersPer(units);
		if (!(meters > 0)) {
			throw new ToolFailure("Distance must be greater than zero");
		}
		double radius = processSR == 4326 ? meters / METERS_PER_DEGREE : meters;
		String label = inputs.get("Label") == null ? "" : inputs.get("Label").getTextValue();
		if (inputs.get("Uppercase") != null && inputs.get("Uppercase").getBooleanValue()) {
			label = label.toUpperCase(Locale.ROOT);
		}

		ObjectNode polygons = JsonNodeFactory.instance.objectNode();
		polygons.put("geometryType", "esriGeometryPolygon");
		polygons.putObject("spatialReference").put("wkid", outSR);
		ArrayNode out = polygons.putArray("features");
		double total = 0;
		for (JsonNode feature : features.path("features")) {
			JsonNode geometry = feature.path("geometry");
			if (!geometry.path("x").isNumber() || !geometry.path("y").isNumber()) {
				throw new ToolFailure("Input_Features must hold points");
			}
			double[] center = project(geometry.get("x").getDoubleValue(), geometry.get("y").getDoubleValue(), inSR,
					processSR);
			ArrayNode ring = JsonNodeFactory.instance.arrayNode();
			double area = 0;
			double[] previous = null;
			for (int i = 0; i <= 36; i++) {
				double angle = -2 * Math.PI * (i % 36) / 36;
				double[] point = { center[0] + radius * Math.cos(angle), center[1] + radius * Math.sin(angle) };
				if (previous != null) {
					area += previous[0] * point[1] - point[0] * previous[1];
				}
				previous = point;
				double[] projected = project(point[0], point[1], processSR, outSR);
				ArrayNode vertex = ring.addArray();
				vertex.add(projected[0]);
				vertex.add(projected[1]);
			}
			area = Math.abs(area) / 2;
			total += area;
			ObjectNode polygon = out.addObject();
			polygon.putObject("geometry").putArray("rings").add(ring);
			ObjectNode attributes = polygon.putObject("attributes");
			attributes.put("FID", out.size());
			attributes.put("label", label);
			attributes.put("area", area);
		}
		polygons.put("exceededTransferLimit", false);
		message(messages, "esriJobMessageTypeInformative", "Buffered " + out.size() + " points by "
				+ unit.path("distance").getValueAsDouble() + " " + units + " in wkid " + processSR);

		JsonNode start = inputs.get("Start_Date");
		long days = inputs.get("Days") == null ? 0 : inputs.get("Days").getLongValue();
		Map<String, JsonNode> values = new LinkedHashMap<String, JsonNode>();
		values.put("Output_Polygons", polygons);
		values.put("Output_Label", JsonNodeFactory.instance.textNode(label));
		JsonNode factor = inputs.get("Area_Factor");
		values.put("Total_Area", JsonNodeFactory.instance.numberNode(factor == null ? total : total * factor.getValueAsDouble()));
		values.put("Feature_Count", JsonNodeFactory.instance.numberNode((long) out.size()));
		values.put("Valid_Until", JsonNodeFactory.instance
				.numberNode((start == null ? System.currentTimeMillis() : start.getLongValue()) + days * 86400000L));
		return values;
	}

	private static double metersPer(String units) throws ToolFailure {
		if ("esriMeters".equals(units)) {
			return 1;
		} else if ("esriKilometers".equals(units)) {
			return 1000;
		} else if ("esriFeet".equals(units)) {
			return 0.3048;
		} else if ("esriMiles".equals(units)) {
			return 1609.344;
		} else if ("esriNauticalMiles".equals(units)) {
			return 1852;
		}
		throw new ToolFailure("Unknown linear unit " + units);
	}

	private static boolean webMercator(int wkid) {
		return wkid == 3857 || wkid == 102100 || wkid == 102113;
	}

	/** Between WGS84 longitude/latitude and spherical Web Mercator metres. */
	private static double[] project(double x, double y, int from, int to) {
		if (from == 4326 && webMercator(to)) {
			return new double[] { x * METERS_PER_DEGREE,
					EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) };
		} else if (webMercator(from) && to == 4326) {
			return new double[] { x / METERS_PER_DEGREE,
					Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2) };
		}
		return new double[] { x, y };
	}

	/** A result whose features are projected to the wkid text given, if any. */
	private static ObjectNode project(ObjectNode result, String outSR) throws IOException {
		JsonNode value = result.path("value");
		if (outSR == null || !value.has("spatialReference")) {
			return result;
		}
		int from = value.path("spatialReference").path("wkid").getIntValue();
		int to = Integer.parseInt(outSR);
		ObjectNode copy = copy(result);
		((ObjectNode) copy.get("value")).putObject("spatialReference").put("wkid", to);
		for (JsonNode feature : copy.path("value").path("features")) {
			for (JsonNode ring : feature.path("geometry").path("rings")) {
				for (Iterator<JsonNode> points = ring.getElements(); points.hasNext();) {
					ArrayNode point = (ArrayNode) points.next();
					double[] projected = project(point.get(0).getDoubleValue(), point.get(1).getDoubleValue(), from, to);
					point.removeAll();
					point.add(projected[0]);
					point.add(projected[1]);
				}
			}
		}
		return copy;
	}

	/** The square extent, around the features' own, that the result image shows. */
	private static double[] extent(JsonNode value) {
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (JsonNode feature : value.path("features")) {
			for (JsonNode ring : feature.path("geometry").path("rings")) {
				for (JsonNode point : ring) {
					box[0] = Math.min(box[0], point.get(0).getDoubleValue());
					box[1] = Math.min(box[1], point.get(1).getDoubleValue());
					box[2] = Math.max(box[2], point.get(0).getDoubleValue());
					box[3] = Math.max(box[3], point.get(1).getDoubleValue());
				}
			}
		}
		if (box[0] > box[2]) {
			return new double[] { -1, -1, 1, 1 };
		}
		double half = Math.max(box[2] - box[0], box[3] - box[1]) / 2 * 1.1;
		double x = (box[0] + box[2]) / 2;
		double y = (box[1] + box[3]) / 2;
		return new double[] { x - half, y - half, x + half, y + half };
	}

	private static ObjectNode copy(JsonNode node) throws IOException {
		return (ObjectNode) Request.MAPPER.readTree(node.toString());
	}

	private static void message(ArrayNode messages, String type, String description) {
		ObjectNode message = messages.addObject();
		message.put("type", type);
		message.put("description", description);
	}
}
