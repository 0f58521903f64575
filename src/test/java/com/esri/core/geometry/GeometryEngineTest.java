/*
 * Exercises the geometry classes and GeometryEngine end to end. It covers building and measuring
 * shapes, set and relation operations, projection between WGS84 and Web Mercator, geodesic length,
 * and conversion to and from Esri JSON and shape bytes. Static helpers build paths from flat x, y
 * lists and compare bounding boxes, so most checks reduce to an expected envelope or an equals
 * call. Tests share only the immutable spatial references and WKT text.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryEngineTest
{
  private static final SpatialReference WGS84 = SpatialReference.create(4326);
  private static final SpatialReference WEB_MERCATOR = SpatialReference.create(102100);
  /**
   * Web Mercator as WKT. The nested-object test escapes its quotes so it can sit inside a JSON
   * string, and the reference parsed from it has no ID yet is still recognized as Web Mercator.
   */
  private static final String WEB_MERCATOR_WKT = "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\","
      + "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
      + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
      + "PROJECTION[\"Mercator_Auxiliary_Sphere\"],UNIT[\"Meter\",1.0]]";

  /** A polygon (or polyline) through the given x, y pairs. */
  private static MultiPath path(MultiPath path, double... xy)
  {
    // xy needs at least one pair and an even length: the first pair starts a new path and each
    // later pair is a lineTo, so an odd length throws ArrayIndexOutOfBoundsException. Passing an
    // existing geometry appends another path, which is how the donut gets its hole.
    path.startPath(xy[0], xy[1]);
    for (int i = 2; i < xy.length; i += 2)
      path.lineTo(xy[i], xy[i + 1]);
    return path;
  }

  private static Polygon square(double xmin, double ymin, double xmax, double ymax)
  {
    // Vertices run (xmin, ymin), (xmin, ymax), (xmax, ymax), (xmax, ymin), clockwise with y up, so
    // each square is an outer ring; the closing edge is implied, not a fifth vertex.
    return (Polygon) path(new Polygon(), xmin, ymin, xmin, ymax, xmax, ymax, xmax, ymin);
  }

  private static void assertEnvelope(Geometry geometry, double xmin, double ymin, double xmax,
      double ymax, double delta)
  {
    Envelope env = new Envelope();
    geometry.queryEnvelope(env);
    assertArrayEquals(new double[] { xmin, ymin, xmax, ymax }, new double[] { env.getXMin(),
        env.getYMin(), env.getXMax(), env.getYMax() }, delta);
  }

  private static MapGeometry parse(String json) throws Exception
  {
    // The fresh parser sits before its first token, unlike the nested-object test, which first
    // moves it onto the geometry's START_OBJECT.
    return GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(json));
  }

  @Test
  public void buildsAndQueriesGeometries()
  {
    Envelope env = new Envelope(0, 0, 10, 20);
    assertEquals(5, env.getCenter().getX(), 0);
    assertEquals(10, env.getCenter().getY(), 0);
    assertEquals(10, env.getWidth(), 0);
    assertEquals(20, env.getHeight(), 0);
    // inflate grows each side by the given amount: x 0..10 becomes -5..15 and y 0..20 becomes
    // -5..25; offset(1, 0) then moves x to -4..16.
    env.inflate(5, 5);
    assertEnvelope(env, -5, -5, 15, 25, 0);
    env.offset(1, 0);
    assertEquals(-4, env.getLowerLeft().getX(), 0);
    assertEquals(16, env.getUpperRight().getX(), 0);
    Envelope inverted = new Envelope(10, 10, 0, 0);
    inverted.normalize();
    assertEnvelope(inverted, 0, 0, 10, 10, 0);

    Polygon polygon = new Polygon();
    polygon.startPath(new Point(0, 0));
    polygon.lineTo(0, 10);
    polygon.lineTo(10, 10);
    polygon.lineTo(new Point(10, 0));
    polygon.closeAllPaths();
    // Closing adds an edge but no vertex, so the count stays 4 while the length is 4 × 10 = 40,
    // including the edge back to (0, 0).
    assertEquals(4, polygon.getPointCount());
    assertEnvelope(polygon, 0, 0, 10, 10, 0);
    assertEquals(40, polygon.calculateLength2D(), 0);
    Point copy = (Point) polygon.getPoint(2).copy();
    assertEquals(10, copy.getY(), 0);

    Polyline polyline = (Polyline) path(new Polyline(), 0, 0, 3, 4);
    polyline.closeAllPaths();
    // On a polyline, closing adds a vertex back at the start, so two points become three.
    assertEquals(3, polyline.getPointCount());
    MultiPoint multiPoint = new MultiPoint();
    multiPoint.add(1, 2);
    multiPoint.add(-1, 5);
    assertEnvelope(multiPoint, -1, 2, 1, 5, 0);

    Line line = new Line();
    line.x1 = 0;
    line.y1 = 0;
    line.x2 = 3;
    line.y2 = 4;
    assertEquals(5, line.calculateLength2D(), 0);
    assertEnvelope(line, 0, 0, 3, 4, 0);
    line.x2 = 4;
    line.y2 = 8;
    double[] ipt = new double[1], t = new double[1];
    // With these arguments the expected crossing is with x = 1: t = (1 − 0) / (4 − 0) = 0.25 along
    // the line and y = 0 + 0.25 × 8 = 2, written into ipt and t; the return value counts one
    // intersection.
    assertEquals(1, line.intersectionWithAxis2D(false, 1, ipt, t));
    assertEquals(2, ipt[0], 0);
    assertEquals(0.25, t[0], 0);
  }

  @Test
  public void operations()
  {
    Polygon a = square(0, 0, 10, 10), b = square(5, 5, 15, 15);
    // The squares overlap in 5..10 on both axes, which is the intersection; the union is the
    // eight-vertex outline of both, and the difference is the L-shaped rest of a.
    assertTrue(GeometryEngine.equals(GeometryEngine.intersect(a, b, null), square(5, 5, 10, 10), null));
    assertTrue(GeometryEngine.equals(GeometryEngine.union(new Geometry[] { a, b }, null),
        path(new Polygon(), 0, 0, 0, 10, 5, 10, 5, 15, 15, 15, 15, 5, 10, 5, 10, 0), null));
    assertTrue(GeometryEngine.equals(GeometryEngine.difference(a, b, null),
        path(new Polygon(), 0, 0, 0, 10, 5, 10, 5, 5, 10, 5, 10, 0), null));
    assertTrue(GeometryEngine.contains(a, new Point(5, 5), null));
    assertTrue(GeometryEngine.within(new Point(5, 5), a, null));
    assertTrue(GeometryEngine.touches(a, square(10, 0, 20, 10), null));
    assertTrue(GeometryEngine.crosses(path(new Polyline(), -5, 5, 15, 5), a, null));
    // equals compares shape, not vertex order: the same clockwise square started at (10, 10)
    // matches.
    assertTrue(GeometryEngine.equals(a, path(new Polygon(), 10, 10, 10, 0, 0, 0, 0, 10), null));
    assertEquals(5, GeometryEngine.distance(new Point(0, 0), new Point(3, 4), null), 0);

    Geometry clipped = GeometryEngine.clip(path(new Polyline(), -5, 5, 15, 5),
        new Envelope(0, 0, 10, 10), null);
    assertTrue(clipped instanceof Polyline);
    // The horizontal line from x = -5 to 15 is cut to the envelope's width, leaving a zero-height
    // box at y = 5.
    assertEnvelope(clipped, 0, 5, 10, 5, 0);

    Polygon buffer = GeometryEngine.buffer(new Point(0, 0), SpatialReference.create(3857), 0.01,
        new LinearUnit(9036));
    // The distance is given in unit 9036, and the buffer is expected to reach 10 map units from
    // the origin in every direction.
    assertEnvelope(buffer, -10, -10, 10, 10, 1e-9);

    // This bow tie crosses itself at (5, 5); simplify splits it into the left and right triangles
    // that meet at that point.
    Geometry simplified = GeometryEngine.simplify(path(new Polygon(), 0, 0, 10, 10, 10, 0, 0, 10),
        null);
    Polygon triangles = (Polygon) path(new Polygon(), 0, 0, 0, 10, 5, 5);
    triangles.startPath(10, 0);
    triangles.lineTo(5, 5);
    triangles.lineTo(10, 10);
    assertTrue(GeometryEngine.equals(simplified, triangles, null));

    Proximity2DResult nearest = GeometryEngine.getNearestCoordinate(
        path(new Polyline(), 0, 0, 10, 0), new Point(5, 3), false);
    // The nearest point to (5, 3) on the segment along y = 0 is its foot (5, 0), at distance 3.
    assertEquals(5, nearest.getCoordinate().getX(), 0);
    assertEquals(0, nearest.getCoordinate().getY(), 0);
    assertEquals(3, nearest.getDistance(), 0);
    MultiPath corner = path(new Polyline(), 0, 0, 10, 0, 10, 10);
    // Of (0,0), (10,0) and (10,10), the vertex (10, 0) is nearest to (9, 1), at index 1 and
    // distance √(1 + 1) = √2.
    Proximity2DResult vertex = GeometryEngine.getNearestVertex(corner, new Point(9, 1));
    assertEquals(1, vertex.getVertexIndex());
    assertEquals(Math.sqrt(2), vertex.getDistance(), 1e-12);
    // Within radius 11 of (0, 0) lie (0, 0) at 0 and (10, 0) at 10; (10, 10), at about 14.1, is
    // left out, and the results come ordered by distance.
    Proximity2DResult[] vertices = GeometryEngine.getNearestVertices(corner, new Point(0, 0), 11, 2);
    assertEquals(2, vertices.length);
    assertEquals(0, vertices[0].getDistance(), 0);
    assertEquals(10, vertices[1].getCoordinate().getX(), 0);
  }

  @Test
  public void spatialReferencesAndProjection()
  {
    assertEquals(3857, WEB_MERCATOR.getLatestID());
    assertTrue(WEB_MERCATOR.isAnyWebMercator() && WGS84.isWGS84());
    assertEnvelope(WGS84.getPannableExtent(), -180, -90, 180, 90, 0);

    Point point = (Point) GeometryEngine.project(new Point(-118.15, 33.80), WGS84, WEB_MERCATOR);
    assertEquals(-13152397.84, point.getX(), 0.01);
    assertEquals(4001978.42, point.getY(), 0.01);
    assertEquals(point.getY(), GeometryEngine.project(-118.15, 33.80, WEB_MERCATOR).getY(), 1e-6);

    Geometry world = GeometryEngine.project(new Envelope(-180, -85.0511, 180, 85.0511), WGS84,
        SpatialReference.create(3857));
    assertTrue(world instanceof Envelope);
    // Latitude ±85.0511 maps to about ±20037471 in y and ±180 to ±20037508.34 in x; the result
    // stays an Envelope.
    assertEnvelope(world, -20037508.34, -20037471, 20037508.34, 20037471, 1);
  }

  @Test
  public void geodesicLength()
  {
    Polyline line = (Polyline) path(new Polyline(), 0, 0, 1, 0);
    assertEquals(111.319, GeometryEngine.geodesicLength(line, WGS84, new LinearUnit(9036)), 0.001);
    Polyline projected = (Polyline) path(new Polyline(), 0, 0, 111319.49, 0);
    assertEquals(111.319, GeometryEngine.geodesicLength(projected, WEB_MERCATOR,
        new LinearUnit(9036)), 0.001);
  }

  @Test
  public void json() throws Exception
  {
    MapGeometry point = parse("{\"x\":1,\"y\":2,\"spatialReference\":{\"wkid\":4326}}");
    assertEquals(2, ((Point) point.getGeometry()).getY(), 0);
    assertEquals(4326, point.getSpatialReference().getID());
    assertEnvelope(parse("{\"xmin\":0,\"ymin\":0,\"xmax\":10,\"ymax\":10,\"type\":\"extent\"}")
        .getGeometry(), 0, 0, 10, 10, 0);
    Polygon ring = (Polygon) parse("{\"rings\":[[[0,0],[0,10],[10,10],[10,0],[0,0]]]}")
        .getGeometry();
    // The explicit closing coordinate is dropped on read, so five coordinates give four points.
    assertEquals(4, ring.getPointCount());
    assertTrue(parse("{\"paths\":[[[0,0],[1,1]]]}").getGeometry() instanceof Polyline);
    assertEquals(2, ((MultiPoint) parse("{\"points\":[[0,0],[1,1,7]]}").getGeometry())
        .getPointCount());

    String json = GeometryEngine.geometryToJson(WEB_MERCATOR, ring);
    // Coordinates are written as doubles, and the spatial reference carries both wkid and
    // latestWkid; reading it back keeps 102100.
    assertEquals("{\"rings\":[[[0.0,0.0],[0.0,10.0],[10.0,10.0],[10.0,0.0],[0.0,0.0]]],"
        + "\"spatialReference\":{\"wkid\":102100,\"latestWkid\":3857}}", json);
    MapGeometry back = parse(json);
    assertTrue(GeometryEngine.equals(ring, back.getGeometry(), null));
    assertEquals(102100, back.getSpatialReference().getID());
  }

  @Test
  public void shapeBuffers()
  {
    byte[] shape = GeometryEngine.geometryToEsriShape(new Point(1, 2));
    ByteBuffer bytes = ByteBuffer.wrap(shape).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(20, shape.length);
    // Point shape bytes are little-endian: a four-byte type of 1, then x and y as doubles, 4 + 16
    // = 20 bytes.
    assertEquals(1, bytes.getInt());
    assertEquals(1, bytes.getDouble(), 0);
    assertEquals(2, bytes.getDouble(), 0);
    assertEquals(2, ((Point) GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.POINT))
        .getY(), 0);

    Polygon polygon = square(0, 0, 10, 10);
    shape = GeometryEngine.geometryToEsriShape(polygon);
    // type, box, 1 part of 5 points (the ring written closed)
    assertEquals(4 + 32 + 8 + 4 + 5 * 16, shape.length);
    // The type is a little-endian int, so byte 0 holds its value: 5 for a polygon here, 3 for a
    // polyline and 8 for a multipoint below.
    assertEquals(5, shape[0]);
    assertTrue(GeometryEngine.equals(polygon,
        GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.POLYGON), null));
    assertTrue(GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.ENVELOPE) instanceof Envelope);
    assertEquals(3, GeometryEngine.geometryToEsriShape(path(new Polyline(), 0, 0, 1, 1))[0]);
    MultiPoint multiPoint = new MultiPoint();
    multiPoint.add(3, 4);
    shape = GeometryEngine.geometryToEsriShape(multiPoint);
    assertEquals(8, shape[0]);
    assertEquals(4, ((MultiPoint) GeometryEngine.geometryFromEsriShape(shape,
        Geometry.Type.MULTIPOINT)).getPoint(0).getY(), 0);
  }

  @Test
  public void jsonReadsInsideAnObjectAndKeepsSpatialReferenceText() throws Exception
  {
    JsonParser parser = new JsonFactory().createJsonParser("{\"geometry\":{\"x\":null,"
        + "\"z\":{\"nested\":[1,{\"x\":5}]},\"y\":\"NaN\",\"spatialReference\":{\"wkt\":\""
        + WEB_MERCATOR_WKT.replace("\"", "\\\"") + "\"}},\"next\":1}");
    // Three tokens move the parser onto the START_OBJECT of the value of "geometry", and
    // jsonToGeometry reads from there.
    parser.nextToken();
    parser.nextToken();
    parser.nextToken();
    MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(parser);
    // It stops on the geometry's END_OBJECT, so the caller's next token is the following field.
    assertEquals(JsonToken.END_OBJECT, parser.getCurrentToken());
    assertEquals(JsonToken.FIELD_NAME, parser.nextToken());
    assertEquals("next", parser.getCurrentName());
    // x null and y "NaN" give an empty point, and unknown fields such as the nested z object are
    // skipped whole.
    assertTrue(mapGeometry.getGeometry().isEmpty());

    SpatialReference sr = mapGeometry.getSpatialReference();
    // A reference given only as WKT has ID -1 yet is still recognized as Web Mercator.
    assertEquals(-1, sr.getID());
    assertTrue(sr.isAnyWebMercator());
    // With two AUTHORITY entries, the later one sets the latest ID.
    assertEquals(3857, SpatialReference.create("PROJCS[\"x\",AUTHORITY[\"EPSG\",\"27700\"],"
        + "AUTHORITY[\"EPSG\",\"3857\"]]").getLatestID());
    assertNull(SpatialReference.create(2227).getPannableExtent());
    assertTrue(GeometryEngine.geometryToJson(sr, new Point(1, 2)).contains(
        "\"spatialReference\":{\"wkt\":\"PROJCS["));
    assertEquals("{\"x\":1.0,\"y\":2.0}", GeometryEngine.geometryToJson(0, new Point(1, 2)));
  }

  @Test
  public void areaRulesAndProjectionEdges()
  {
    // a counterclockwise ring after a clockwise one is a hole; an explicit closing vertex is kept
    // once
    Polygon donut = square(0, 0, 10, 10);
    path(donut, 2, 2, 8, 2, 8, 8, 2, 8, 2, 2);
    assertFalse(GeometryEngine.contains(donut, new Point(5, 5), null));
    assertTrue(GeometryEngine.contains(donut, new Point(1, 1), null));
    // Inside the area the distance is 0 when the interior counts. Against the boundary alone, (1,
    // 1) is 1 from the outer edges and √2 from the hole's corner (2, 2), so the result is 1.
    assertEquals(0, GeometryEngine.getNearestCoordinate(donut, new Point(1, 1), true).getDistance(), 0);
    assertEquals(1, GeometryEngine.getNearestCoordinate(donut, new Point(1, 1), false).getDistance(), 0);
    // Two rings written closed give ten points and two four-byte part indices: 4 + 32 + 8 + 8 +
    // 160 = 212.
    assertEquals(4 + 32 + 8 + 8 + 10 * 16, GeometryEngine.geometryToEsriShape(donut).length);

    // the poles do not project to Web Mercator; the rest of the envelope does
    Geometry world = GeometryEngine.project(new Envelope(-180, -90, 180, 90), WGS84, WEB_MERCATOR);
    // x reaches WEB_MERCATOR_HALF_WIDTH, and y is only required to be finite.
    assertEquals(SpatialReference.WEB_MERCATOR_HALF_WIDTH, ((Envelope) world).getXMax(), 1e-6);
    assertFalse(Double.isInfinite(((Envelope) world).getYMax()));
  }

  @Test
  public void errors() throws Exception
  {
    try
    {
      GeometryEngine.buffer(new Point(0, 0), WGS84, 10, new LinearUnit(9001));
      fail("a distance in meters around degrees");
    }
    catch (IllegalArgumentException expected)
    {
    }
    try
    {
      // The bytes hold a point type, so asking for a polygon is refused rather than misread.
      GeometryEngine.geometryFromEsriShape(GeometryEngine.geometryToEsriShape(new Point(1, 2)),
          Geometry.Type.POLYGON);
      fail("a point shape read as a polygon");
    }
    catch (IllegalArgumentException expected)
    {
    }
    try
    {
      parse("[1,2]");
      fail("geometry JSON that is no object");
    }
    catch (IllegalArgumentException expected)
    {
    }
    try
    {
      new Polyline().lineTo(1, 1);
      fail("lineTo without a path");
    }
    catch (IllegalStateException expected)
    {
    }
  }
}
