/*
 * Runs Geoprocessor, GPServiceInfo and GPTaskInfo against a StandInServer started once for the
 * whole class. Its BufferPoints task runs synchronously under Tools and as jobs under Jobs. The
 * tests build the inputs with inputs(), then either execute them or submit them and poll with
 * waitForJob until the job ends. They check the parsed outputs, messages and spatial references,
 * and the service errors raised as EsriServiceException. The server field is set only by the class
 * rule before the first test, so url() can be called only from inside a test.
 */
package com.esri.core.tasks.ags.geoprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class GeoprocessorTest {

	/**
	 * Static because the class rule's consumer assigns it once; every test uses the same running
	 * server.
	 */
	private static StandInServer server;

	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	private static String url(String path) {
		// Tools/GPServer is the synchronous service and Jobs/GPServer the asynchronous one, as the
		// execution types read in readsServiceAndTaskInfo show.
		return server.httpUrl() + "/maps/rest/services/gp/" + path;
	}

	/** Two points at (10,50) and (11,51) in WGS84, a distance, and the string, boolean, date and number inputs. */
	private static List<GPParameter> inputs(double kilometers) {
		// The parameter names must be the ones the task reads; Input_Features is also the name of
		// the default value that the task description gives.
		GPFeatureRecordSetLayer points = new GPFeatureRecordSetLayer("Input_Features");
		points.setSpatialReference(SpatialReference.create(4326));
		points.addGraphic(new Graphic(new Point(10, 50), null));
		points.addGraphic(new Graphic(new Point(11, 51), null));
		GPLinearUnit distance = new GPLinearUnit("Distance");
		distance.setDistance(kilometers);
		distance.setUnits("esriKilometers");
		GPString label = new GPString("Label");
		label.setValue("ring");
		GPBoolean uppercase = new GPBoolean("Uppercase");
		uppercase.setValue(true);
		GPDate start = new GPDate("Start_Date");
		Calendar calendar = Calendar.getInstance();
		// A start one second after the epoch: with Days set to 3, the date output is expected at
		// 1000 + 3 × 86400000 = 259201000 ms.
		calendar.setTimeInMillis(1000);
		start.setValue(calendar);
		GPLong days = new GPLong("Days");
		days.setValue(3);
		// A mutable list, because submitsJobAndFetchesResults appends Area_Factor to it.
		return new ArrayList<GPParameter>(Arrays.asList(points, distance, label, uppercase, start, days));
	}

	/**
	 * Polls at most 200 times, 25 ms apart (about 5 s), and returns on SUCCEEDED or FAILED; any
	 * other status keeps it polling until it gives up with an AssertionError.
	 */
	private static GPJobResource waitForJob(Geoprocessor geoprocessor, String jobId) throws Exception {
		for (int i = 0; i < 200; i++) {
			GPJobResource job = geoprocessor.checkJobStatus(jobId);
			if (job.getJobStatus() == GPJobResource$JobStatus.SUCCEEDED
					|| job.getJobStatus() == GPJobResource$JobStatus.FAILED) {
				return job;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("job " + jobId + " did not end");
	}

	@Test
	public void readsServiceAndTaskInfo() throws Exception {
		GPServiceInfo service = GPServiceInfo.fromUrl(url("Tools/GPServer"));
		assertArrayEquals(new String[] { "BufferPoints" }, service.getTasks());
		assertEquals(GPTaskInfo$ExecutionType.ESRI_EXECUTION_TYPE_SYNCHRONOUS, service.getExecutionType());
		assertEquals(1000, service.getMaximumRecords());

		GPTaskInfo task = GPTaskInfo.fromUrl(url("Jobs/GPServer/BufferPoints"));
		assertEquals("Buffer Points", task.getDisplayName());
		assertEquals(GPTaskInfo$ExecutionType.ESRI_EXECUTION_TYPE_ASYNCHRONOUS, task.getExecutionType());
		GPTaskInfo$GPParameterInfo[] parameters = task.getParameters();
		// Only some of the twelve descriptions are checked: the feature and linear-unit defaults,
		// the optional string with its choice list, the date and double types, and an output
		// direction.
		assertEquals(12, parameters.length);
		assertEquals(GPFeatureRecordSetLayer.class, parameters[0].getDataType());
		GPFeatureRecordSetLayer features = (GPFeatureRecordSetLayer) parameters[0].getDefaultValue();
		assertEquals("Input_Features", features.getParamName());
		assertEquals(4326, features.getSpatialReference().getID());
		GPLinearUnit distance = (GPLinearUnit) parameters[1].getDefaultValue();
		assertEquals(100, distance.getDistance(), 0);
		assertEquals("esriMeters", distance.getUnits());
		assertEquals(GPString.class, parameters[2].getDataType());
		assertArrayEquals(new String[] { "zone", "ring", "area" }, parameters[2].getChoiceList());
		assertEquals(GPTaskInfo$ParamType.ESRI_GP_PARAMETER_TYPE_OPTIONAL, parameters[2].getParameterType());
		assertEquals(GPDate.class, parameters[4].getDataType());
		assertEquals(GPTaskInfo$ParamDirection.ESRI_GP_PARAMETER_DIRECTION_OUTPUT, parameters[7].getDirection());
		assertEquals(GPDouble.class, parameters[6].getDataType());
	}

	@Test
	public void executesWithSpatialReferences() throws Exception {
		Geoprocessor geoprocessor = new Geoprocessor(url("Tools/GPServer/BufferPoints"));
		// The results come back in 4326 while the buffering runs in 3857; the message checked at
		// the end names wkid 3857, which shows that the process spatial reference reached the
		// task.
		geoprocessor.setOutSR(SpatialReference.create(4326));
		geoprocessor.setProcessSR(SpatialReference.create(3857));
		GPResultResource result = geoprocessor.execute(inputs(1));

		GPParameter[] outputs = result.getOutputParameters();
		GPFeatureRecordSetLayer polygons = (GPFeatureRecordSetLayer) outputs[0];
		assertEquals(4326, polygons.getSpatialReference().getID());
		assertEquals(2, polygons.getGraphics().size());
		Envelope envelope = new Envelope();
		polygons.getGraphics().get(0).getGeometry().queryEnvelope(envelope);
		// 1 km in Web Mercator units around (10,50), given back in degrees: the height shrinks by cos(50°).
		assertEquals(10, envelope.getCenterX(), 1e-6);
		// A 1 km radius gives a 2000 m width, which is 2000 / 111319.49 ≈ 0.01797 degrees; the
		// height is about 0.01155 and gets the looser tolerance.
		assertEquals(2000 / 111319.49, envelope.getWidth(), 1e-6);
		assertEquals(2000 / 111319.49 * Math.cos(Math.toRadians(50)), envelope.getHeight(), 1e-4);
		// Uppercase set to true turns the label "ring" into "RING", both as a feature attribute
		// and as the string output.
		assertEquals("RING", polygons.getGraphics().get(1).getAttributeValue("label"));
		assertEquals("RING", ((GPString) outputs[1]).getValue());
		// Two circles of radius 1000 m cover 2 × π × 1e6 ≈ 6.28e6 m², and a 1% tolerance is
		// accepted.
		assertEquals(2 * Math.PI * 1e6, ((GPDouble) outputs[2]).getValue(), 0.01 * 2 * Math.PI * 1e6);
		assertEquals(2, ((GPLong) outputs[3]).getValue());
		assertEquals(1000 + 3 * 86400000L, ((GPDate) outputs[4]).getValue().getTimeInMillis());
		assertEquals(3, result.getMessages().length);
		assertEquals("esriJobMessageTypeInformative", result.getMessages()[1].getType());
		assertEquals("Buffered 2 points by 1.0 esriKilometers in wkid 3857", result.getMessages()[1].getDescription());
	}

	@Test
	public void submitsJobAndFetchesResults() throws Exception {
		Geoprocessor geoprocessor = new Geoprocessor(url("Jobs/GPServer/BufferPoints"));
		// A radius of 2 km this time, together with the extra Area_Factor double that the
		// synchronous test does not send.
		List<GPParameter> inputs = inputs(2);
		GPDouble factor = new GPDouble("Area_Factor");
		factor.setValue(1e-6);
		inputs.add(factor);
		GPJobResource submitted = geoprocessor.submitJob(inputs);
		GPJobResource job = waitForJob(geoprocessor, submitted.getJobID());
		assertEquals(GPJobResource$JobStatus.SUCCEEDED, job.getJobStatus());
		// The job is polled by the ID that submitJob returned, and the status must report that
		// same ID.
		assertEquals(submitted.getJobID(), job.getJobID());

		assertEquals(2, ((GPLong) geoprocessor.getResultData(job.getJobID(), "Feature_Count")).getValue());
		// The output spatial reference is set after the job ran and still applies, so it is used
		// when the result is fetched, not when the job is submitted.
		geoprocessor.setOutSR(SpatialReference.create(3857));
		GPFeatureRecordSetLayer polygons = (GPFeatureRecordSetLayer) geoprocessor.getResultData(job.getJobID(),
				"Output_Polygons");
		assertEquals(3857, polygons.getSpatialReference().getID());
		Envelope first = new Envelope();
		polygons.getGraphics().get(0).getGeometry().queryEnvelope(first);
		// A 2 km radius gives a polygon 4000 m wide in Web Mercator metres, within 1 m.
		assertEquals(4000, first.getWidth(), 1);
		// The total area is the polygons' areas times the factor given.
		double area = (Double) polygons.getGraphics().get(0).getAttributeValue("area")
				+ (Double) polygons.getGraphics().get(1).getAttributeValue("area");
		// The factor of 1e-6 times the summed area attributes, within 1e-12.
		assertEquals(1e-6 * area, ((GPDouble) geoprocessor.getResultData(job.getJobID(), "Total_Area")).getValue(), 1e-12);

		GPMapImage image = (GPMapImage) geoprocessor.getResultImage(job.getJobID(), "Output_Polygons");
		Envelope extent = image.getExtent();
		// The image extent must reach strictly beyond the first polygon's lower-left corner.
		assertTrue(extent.getXMin() < first.getXMin() && extent.getYMin() < first.getYMin());
		try (InputStream in = new URL(image.getUrl()).openStream()) {
			byte[] png = in.readAllBytes();
			// Only the letters P and N of the PNG signature are checked, which is enough to tell a
			// PNG apart from an error page.
			assertEquals('P', png[1]);
			assertEquals('N', png[2]);
		}
	}

	@Test
	public void failingTaskSurfacesServiceError() throws Exception {
		try {
			// A zero distance makes the synchronous execute throw with code 500 and the task's own
			// message.
			new Geoprocessor(url("Tools/GPServer/BufferPoints")).execute(inputs(0));
			fail();
		} catch (EsriServiceException e) {
			assertEquals(500, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("Distance must be greater than zero"));
		}

		Geoprocessor jobs = new Geoprocessor(url("Jobs/GPServer/BufferPoints"));
		// A negative distance on the jobs endpoint does not throw on submit; the job ends FAILED
		// with the error as its last message, and asking it for results then throws.
		GPJobResource job = waitForJob(jobs, jobs.submitJob(inputs(-1)).getJobID());
		assertEquals(GPJobResource$JobStatus.FAILED, job.getJobStatus());
		GPMessage last = job.getMessages()[job.getMessages().length - 1];
		assertEquals("esriJobMessageTypeError", last.getType());
		assertEquals("Distance must be greater than zero", last.getDescription());
		try {
			jobs.getResultData(job.getJobID(), "Output_Label");
			fail();
		} catch (EsriServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("esriJobFailed"));
		}
	}

	@Test
	public void parameterShapesAndServiceErrors() throws Exception {
		// Bare default values are typed by their keys; unknown shapes give null.
		assertEquals(GPRasterData.class, parse("{\"url\":\"u\",\"format\":\"tif\"}").getClass());
		// The format key is what sets a raster apart from a plain data file: a url alone gives
		// GPDataFile, and a url with format gives GPRasterData.
		assertEquals(GPDataFile.class, parse("{\"url\":\"u\"}").getClass());
		assertEquals(GPRecordSet.class, parse("{\"features\":[]}").getClass());
		assertNull(parse("{\"area\":1,\"units\":\"esriSquareMeters\"}"));
		// A result names its type; a null value leaves the parameter empty.
		GPDate date = (GPDate) parse("{\"paramName\":\"d\",\"dataType\":\"GPDate\",\"value\":null}");
		assertEquals("d", date.getParamName());
		assertNull(date.getValue());
		// An empty date gives no value parameters and no request entries.
		assertNull(date.generateValueParams());
		assertTrue(date.generateRequestParams().isEmpty());
		try {
			// A GPMultiValue:GPString result is rejected with EsriServiceException instead of
			// being parsed.
			parse("{\"paramName\":\"m\",\"dataType\":\"GPMultiValue:GPString\",\"value\":[]}");
			fail();
		} catch (EsriServiceException expected) {
		}
		// An error reply to the task description.
		try {
			// A task that does not exist gets an error reply, which must throw rather than return
			// an empty GPTaskInfo.
			GPTaskInfo.fromUrl(url("Tools/GPServer/Nothing"));
			fail();
		} catch (EsriServiceException expected) {
		}
	}

	private static GPParameter parse(String json) throws Exception {
		JsonParser parser = JsonSupport.createParser(json);
		// Advances to the opening brace, which is the position createFromJson is given here.
		parser.nextToken();
		return GPParameter.createFromJson(parser);
	}
}
