/*
 * Implements the geometry operations by converting to library types and back. Planar operations
 * turn their inputs into JTS geometries with toJts and run a JTS overlay, predicate, distance or
 * buffer. Where the result is a geometry, fromJts rebuilds it into an empty geometry chosen by
 * resultOf or by input dimension. Projection builds a Proj4J transform from the spatial
 * references' codes and moves vertices in place on a copy. Geodesic length sums GeographicLib
 * inverse distances over segment ends, and the static factory, cache and transform factory are
 * shared by every call.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.geographiclib.Geodesic;

import org.codehaus.jackson.JsonParser;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryComponentFilter;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.operation.overlayng.OverlayNG;
import org.locationtech.jts.operation.overlayng.OverlayNGRobust;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.util.CRSCache;

/**
 * The work behind GeometryEngine. Topology goes through JTS, projection through Proj4J and
 * geodesic length through GeographicLib; Esri JSON and shape buffers are in EsriJson and
 * EsriShape. The planar operations work in the coordinates as given: their spatial reference only
 * sets the unit of buffer distances.
 */
class GeometryEngineCore
{
  /**
   * A default factory uses floating precision, so JTS results are not snapped to a grid.
   */
  private static final GeometryFactory JTS = new GeometryFactory();

  /**
   * Caches parsed systems, so repeated calls with the same code do not parse the definition again.
   */
  private static final CRSCache CRS_CACHE = new CRSCache();

  private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

  /** Points taken along each side of an envelope before it is projected. */
  private static final int ENVELOPE_SIDE_STEPS = 32;

  static Geometry project(Geometry geometry, SpatialReference in, SpatialReference out)
  {
    // A new transform is built on each call; both spatial references must carry a positive code,
    // or crs throws.
    CoordinateTransform transform = TRANSFORMS.createTransform(crs(in), crs(out));
    if (geometry instanceof Envelope)
    {
      // Projected sides bend, so points along each side are projected and boxed; points that do
      // not project (such as the poles in Web Mercator) are left out.
      Envelope env = (Envelope) geometry, result = new Envelope();
      if (env.isEmpty())
        return result;
      List<double[]> projected = new ArrayList<double[]>();
      // i runs from 0 to 32 inclusive, giving 33 samples on each side and 4 points per step, 132
      // projections in all, with the corners taken more than once.
      for (int i = 0; i <= ENVELOPE_SIDE_STEPS; i++)
      {
        // With xmin 0 and width 10, x moves by 10/32 = 0.3125 per step.
        double x = env.getXMin() + env.getWidth() * i / ENVELOPE_SIDE_STEPS;
        double y = env.getYMin() + env.getHeight() * i / ENVELOPE_SIDE_STEPS;
        for (double[] xy : new double[][] { { x, env.getYMin() }, { x, env.getYMax() },
            { env.getXMin(), y }, { env.getXMax(), y } })
        {
          project(transform, xy);
          if (Double.isFinite(xy[0]) && Double.isFinite(xy[1]))
            projected.add(xy);
        }
      }
      // If no sample projects, projected stays empty and the result is an empty envelope.
      Geometry.queryEnvelope(projected, result);
      return result;
    }
    if (geometry instanceof Point)
    {
      double[] xy = { ((Point) geometry).getX(), ((Point) geometry).getY() };
      project(transform, xy);
      return new Point(xy[0], xy[1]);
    }
    if (geometry instanceof Line)
    {
      // Projects a copy, so the input line is left unchanged.
      Line line = (Line) geometry.copy();
      double[] start = { line.x1, line.y1 }, end = { line.x2, line.y2 };
      project(transform, start);
      project(transform, end);
      line.x1 = start[0];
      line.y1 = start[1];
      line.x2 = end[0];
      line.y2 = end[1];
      return line;
    }
    // vertices returns the copy's own point list, so projecting those arrays in place edits the
    // copy.
    Geometry result = geometry.copy();
    for (double[] xy : vertices(result))
      project(transform, xy);
    return result;
  }

  /** Projects a WGS84 longitude and latitude. */
  static Point project(double x, double y, SpatialReference out)
  {
    return (Point) project(new Point(x, y), SpatialReference.create(SpatialReference.WKID_WGS84),
        out);
  }

  static MapGeometry jsonToGeometry(JsonParser parser)
  {
    try
    {
      return EsriJson.read(parser);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("Unreadable geometry JSON", e);
    }
  }

  static String geometryToJson(int wkid, Geometry geometry)
  {
    // A wkid of 0 or below means no spatial reference, passed on as null.
    return geometryToJson(wkid > 0 ? SpatialReference.create(wkid) : null, geometry);
  }

  static String geometryToJson(SpatialReference spatialReference, Geometry geometry)
  {
    try
    {
      return EsriJson.write(spatialReference, geometry);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  static Geometry geometryFromEsriShape(byte[] esriShape, Geometry.Type geometryType)
  {
    return EsriShape.read(esriShape, geometryType);
  }

  static byte[] geometryToEsriShape(Geometry geometry)
  {
    return EsriShape.write(geometry);
  }

  /** The union, as a multipoint, polyline or polygon after the highest input dimension. */
  static Geometry union(Geometry[] inputs, SpatialReference spatialReference)
  {
    List<org.locationtech.jts.geom.Geometry> geometries = new ArrayList<org.locationtech.jts.geom.Geometry>();
    // dimension starts at 0, so an empty inputs array gives an empty MultiPoint.
    int dimension = 0;
    for (Geometry input : inputs)
    {
      geometries.add(toJts(input));
      dimension = Math.max(dimension, dimension(input));
    }
    // A point and a polygon give dimension 2 and a Polygon result; fromJts keeps only parts of
    // that dimension, so a point left outside the polygon is dropped.
    Geometry result = dimension == 0 ? new MultiPoint() : dimension == 1 ? new Polyline()
        : new Polygon();
    return fromJts(UnaryUnionOp.union(geometries, JTS), result);
  }

  static Geometry difference(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    // The result takes the left input's kind; an envelope on the left gives a Polygon, since the
    // difference need not be a box.
    return fromJts(OverlayNGRobust.overlay(toJts(left), toJts(right), OverlayNG.DIFFERENCE),
        resultOf(left));
  }

  static boolean equals(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    // equalsTopo compares point sets, so vertex order and ring start points do not matter.
    return toJts(left).equalsTopo(toJts(right));
  }

  /** The overlap, of the kind of the input with the lower dimension (the left one on a tie). */
  static Geometry intersect(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    // A polygon with a polyline yields a Polyline, since the overlap can be no higher in dimension
    // than the lower input.
    return fromJts(OverlayNGRobust.overlay(toJts(left), toJts(right), OverlayNG.INTERSECTION),
        resultOf(dimension(right) < dimension(left) ? right : left));
  }

  static boolean within(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    return toJts(left).within(toJts(right));
  }

  static boolean contains(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    return toJts(left).contains(toJts(right));
  }

  static boolean crosses(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    return toJts(left).crosses(toJts(right));
  }

  static boolean touches(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    return toJts(left).touches(toJts(right));
  }

  static double distance(Geometry left, Geometry right, SpatialReference spatialReference)
  {
    return toJts(left).distance(toJts(right));
  }

  /** The part inside the envelope; an envelope gives an envelope. */
  static Geometry clip(Geometry geometry, Envelope clipEnvelope, SpatialReference spatialReference)
  {
    // For an envelope input the result is the bounding box of the overlap, left empty when they do
    // not meet.
    return fromJts(OverlayNGRobust.overlay(toJts(geometry), toJts(clipEnvelope),
        OverlayNG.INTERSECTION), geometry instanceof Envelope ? new Envelope() : resultOf(geometry));
  }

  /**
   * Buffers each geometry by its distance, given in unit (or in the spatial reference's unit when
   * unit or the spatial reference is null); the last distance serves the geometries past the end
   * of distances.
   */
  static Polygon[] buffer(Geometry[] geometries, SpatialReference spatialReference,
      double[] distances, Unit unit, boolean unionResults)
  {
    // A factor of 1 leaves distances in coordinate units.
    double factor = 1;
    if (unit != null && spatialReference != null)
    {
      CoordinateReferenceSystem crs = crs(spatialReference);
      if (crs.isGeographic())
        throw new IllegalArgumentException("A distance in " + unit.getID()
            + " needs a projected spatial reference");
      // getUnitFactor is treated as metres per unit, as in geodesicLength: a distance of 2 in a
      // unit with factor 1000, in a system whose fromMetres is 1, becomes 2000 coordinate units.
      factor = unit.getUnitFactor() * crs.getProjection().getFromMetres();
    }
    List<org.locationtech.jts.geom.Geometry> buffers = new ArrayList<org.locationtech.jts.geom.Geometry>();
    // Indices past the end reuse the last distance: 3 geometries with distances {5, 10} are
    // buffered by 5, 10 and 10.
    for (int i = 0; i < geometries.length; i++)
      buffers.add(toJts(geometries[i]).buffer(
          distances[Math.min(i, distances.length - 1)] * factor));
    // Overlapping buffers merge into one geometry, so the returned array then has length 1.
    if (unionResults)
      buffers = Collections.singletonList(UnaryUnionOp.union(buffers, JTS));
    Polygon[] result = new Polygon[buffers.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = (Polygon) fromJts(buffers.get(i), new Polygon());
    return result;
  }

  static Polygon buffer(Geometry geometry, SpatialReference spatialReference, double distance,
      Unit unit)
  {
    return buffer(new Geometry[] { geometry }, spatialReference, new double[] { distance }, unit,
        false)[0];
  }

  /**
   * The nearest point on the geometry's segments, with the index of the segment's start vertex;
   * with testPolygonInterior a point inside an area is its own nearest coordinate (distance 0).
   * Null for an empty geometry.
   */
  static Proximity2DResult getNearestCoordinate(Geometry geometry, Point inputPoint,
      boolean testPolygonInterior)
  {
    // Points have no segments, so this path ignores testPolygonInterior.
    if (dimension(geometry) == 0)
      return getNearestVertex(geometry, inputPoint);
    MultiPath path = toMultiPath(geometry);
    double px = inputPoint.getX(), py = inputPoint.getY(), best = Double.POSITIVE_INFINITY;
    Proximity2DResult result = null;
    for (int[] segment : path.segments())
    {
      double[] a = path.m_points.get(segment[0]), b = path.m_points.get(segment[1]);
      double dx = b[0] - a[0], dy = b[1] - a[1], lengthSquared = dx * dx + dy * dy;
      // t places the foot of the perpendicular along a to b; a zero-length segment uses a. With a
      // (0,0), b (10,0) and p (4,3), t is 0.4, giving (4,0) at distance 3.
      double t = lengthSquared == 0 ? 0 : ((px - a[0]) * dx + (py - a[1]) * dy) / lengthSquared;
      // Clamping to 0..1 keeps the nearest point on the segment, not on its extended line.
      t = Math.max(0, Math.min(1, t));
      double x = a[0] + t * dx, y = a[1] + t * dy, distance = Math.hypot(px - x, py - y);
      // The strict comparison keeps the first segment on ties.
      if (distance < best)
      {
        best = distance;
        result = new Proximity2DResult(new Point(x, y), segment[0], distance);
      }
    }
    // covers includes the boundary; the input point is returned at distance 0, keeping the nearest
    // segment's vertex index.
    if (result != null && testPolygonInterior && dimension(geometry) == 2
        && toJts(geometry).covers(toJts(inputPoint)))
      return new Proximity2DResult((Point) inputPoint.copy(), result.getVertexIndex(), 0);
    return result;
  }

  /** The nearest vertex; null for an empty geometry. */
  static Proximity2DResult getNearestVertex(Geometry geometry, Point inputPoint)
  {
    // An unlimited radius and a limit of one give the single nearest vertex.
    Proximity2DResult[] nearest = getNearestVertices(geometry, inputPoint,
        Double.POSITIVE_INFINITY, 1);
    return nearest.length == 0 ? null : nearest[0];
  }

  /** The vertices within searchRadius, nearest first, at most maxVertexCount of them. */
  static Proximity2DResult[] getNearestVertices(Geometry geometry, Point inputPoint,
      double searchRadius, int maxVertexCount)
  {
    List<Proximity2DResult> found = new ArrayList<Proximity2DResult>();
    List<double[]> vertices = vertices(geometry);
    for (int i = 0; i < vertices.size(); i++)
    {
      double[] xy = vertices.get(i);
      // Plain Euclidean distance in coordinate units; indices count vertices across all parts of
      // the geometry.
      double distance = Math.hypot(xy[0] - inputPoint.getX(), xy[1] - inputPoint.getY());
      if (distance <= searchRadius)
        found.add(new Proximity2DResult(new Point(xy[0], xy[1]), i, distance));
    }
    // Collections.sort is stable, so equal distances keep vertex order.
    Collections.sort(found, new Comparator<Proximity2DResult>()
    {
      @Override
      public int compare(Proximity2DResult a, Proximity2DResult b)
      {
        return Double.compare(a.getDistance(), b.getDistance());
      }
    });
    // A maxVertexCount of 0 gives an empty array; a negative value makes subList throw.
    return found.subList(0, Math.min(maxVertexCount, found.size())).toArray(
        new Proximity2DResult[0]);
  }

  /**
   * Makes the geometry topologically valid: self-intersections split, outer rings clockwise and
   * holes counterclockwise, repeated points dropped.
   */
  static Geometry simplify(Geometry geometry, SpatialReference spatialReference)
  {
    org.locationtech.jts.geom.Geometry fixed = GeometryFixer.fix(toJts(geometry));
    // A fixed multipoint may still repeat coordinates; the unary union merges them into distinct
    // points.
    if (fixed.getDimension() == 0)
      fixed = fixed.union();
    // An envelope stays an envelope, taking the bounding box of the fixed geometry.
    return fromJts(fixed, geometry instanceof Envelope ? new Envelope() : resultOf(geometry));
  }

  /** The length along the WGS84 ellipsoid, in linearUnit; 0 for points. */
  static double geodesicLength(Geometry geometry, SpatialReference spatialReference,
      LinearUnit linearUnit)
  {
    if (dimension(geometry) == 0)
      return 0;
    // Other references are projected to WGS84 first, so coordinates are longitude and latitude in
    // degrees.
    MultiPath path = toMultiPath(spatialReference.isWGS84() ? geometry : project(geometry,
        spatialReference, SpatialReference.create(SpatialReference.WKID_WGS84)));
    double meters = 0;
    for (int[] segment : path.segments())
    {
      double[] a = path.m_points.get(segment[0]), b = path.m_points.get(segment[1]);
      // Inverse takes latitude before longitude, hence a[1] then a[0]; s12 is the distance in
      // metres.
      meters += Geodesic.WGS84.Inverse(a[1], a[0], b[1], b[0]).s12;
    }
    // The metre total is divided by metres per unit: 1500 m in a unit with factor 1000 gives 1.5.
    return meters / linearUnit.getUnitFactor();
  }

  /** Proj4J's system for the spatial reference's EPSG code (or Esri code, past 32767). */
  private static CoordinateReferenceSystem crs(SpatialReference spatialReference)
  {
    int code = spatialReference.getLatestID();
    if (code <= 0)
      throw new IllegalArgumentException("No projection code in " + spatialReference.getText());
    // 4326 becomes "EPSG:4326" and 102100 becomes "ESRI:102100".
    return CRS_CACHE.createFromName((code > 32767 ? "ESRI:" : "EPSG:") + code);
  }

  /** Projects xy in place; a point that does not project becomes NaN. */
  private static void project(CoordinateTransform transform, double[] xy)
  {
    try
    {
      ProjCoordinate out = transform.transform(new ProjCoordinate(xy[0], xy[1]),
          new ProjCoordinate());
      xy[0] = out.x;
      xy[1] = out.y;
    }
    catch (Proj4jException e)
    {
      // NaN marks failed points: the envelope branch drops them, while other branches keep NaN
      // vertices.
      xy[0] = Double.NaN;
      xy[1] = Double.NaN;
    }
  }

  /** 0 for points, 1 for lines, 2 for areas. */
  private static int dimension(Geometry geometry)
  {
    switch (geometry.getType())
    {
    case POINT:
    case MULTIPOINT:
      return 0;
    case LINE:
    case POLYLINE:
      return 1;
    default:
      return 2;
    }
  }

  /** An empty geometry of the kind an operation on geometry gives: areas become polygons. */
  private static Geometry resultOf(Geometry geometry)
  {
    // Envelope becomes Polygon, Line becomes Polyline, and every other kind maps to itself.
    return geometry instanceof Envelope ? new Polygon() : geometry instanceof Line
        ? new Polyline() : geometry.createInstance();
  }

  /** The vertices of a geometry: the geometry's own pairs, but for points, envelopes and lines. */
  private static List<double[]> vertices(Geometry geometry)
  {
    if (geometry instanceof Point)
      return geometry.isEmpty() ? new ArrayList<double[]>() : Collections.singletonList(
          new double[] { ((Point) geometry).getX(), ((Point) geometry).getY() });
    // The live point list is returned, so edits to its arrays change the geometry; project relies
    // on this.
    return geometry instanceof MultiPoint ? ((MultiPoint) geometry).m_points
        : toMultiPath(geometry).m_points;
  }

  /**
   * A line as a one-path polyline and an envelope as a clockwise ring; other multipaths as they
   * are.
   */
  static MultiPath toMultiPath(Geometry geometry)
  {
    if (geometry instanceof Line)
    {
      Line line = (Line) geometry;
      Polyline polyline = new Polyline();
      // An empty line gives an empty polyline.
      if (!line.isEmpty())
      {
        polyline.startPath(line.x1, line.y1);
        polyline.lineTo(line.x2, line.y2);
      }
      return polyline;
    }
    if (geometry instanceof Envelope)
    {
      Envelope env = (Envelope) geometry;
      Polygon polygon = new Polygon();
      if (!env.isEmpty())
      {
        // Up the left side, across the top, then down the right side: clockwise with y pointing
        // up. The ring is left open.
        polygon.startPath(env.getXMin(), env.getYMin());
        polygon.lineTo(env.getXMin(), env.getYMax());
        polygon.lineTo(env.getXMax(), env.getYMax());
        polygon.lineTo(env.getXMax(), env.getYMin());
      }
      return polygon;
    }
    return (MultiPath) geometry;
  }

  /**
   * Converts to JTS. Polygon rings running the way the first ring runs are outer rings; the others
   * are holes of the outer ring before them.
   */
  private static org.locationtech.jts.geom.Geometry toJts(Geometry geometry)
  {
    if (dimension(geometry) == 0)
    {
      List<double[]> vertices = vertices(geometry);
      if (geometry instanceof Point)
        return vertices.isEmpty() ? JTS.createPoint() : JTS.createPoint(coordinate(vertices.get(0)));
      return JTS.createMultiPointFromCoords(coordinates(vertices));
    }
    MultiPath path = toMultiPath(geometry);
    List<org.locationtech.jts.geom.Geometry> parts = new ArrayList<org.locationtech.jts.geom.Geometry>();
    if (path instanceof Polyline)
    {
      for (int i = 0; i < path.getPathCount(); i++)
      {
        Coordinate[] line = coordinates(path.getPath(i, false));
        // JTS refuses a LineString of exactly one point, so a single vertex is doubled into a
        // zero-length line.
        parts.add(JTS.createLineString(line.length == 1 ? new Coordinate[] { line[0], line[0] }
            : line));
      }
      return JTS.createMultiLineString(parts.toArray(new LineString[0]));
    }
    LinearRing shell = null;
    List<LinearRing> holes = new ArrayList<LinearRing>();
    boolean outerCCW = false;
    for (int i = 0; i < path.getPathCount(); i++)
    {
      Coordinate[] ring = coordinates(path.getPath(i, true));
      // A LinearRing needs at least 4 coordinates (a closed triangle), so shorter rings are
      // skipped.
      if (ring.length < 4)
        continue;
      boolean ccw = Orientation.isCCWArea(ring);
      // Rings running clockwise, counterclockwise, clockwise, counterclockwise give two polygons
      // with one hole each.
      if (shell != null && ccw != outerCCW)
      {
        holes.add(JTS.createLinearRing(ring));
        continue;
      }
      // The first kept ring fixes which turning direction marks outer rings; each later outer ring
      // first flushes the previous shell with its holes.
      if (shell == null)
        outerCCW = ccw;
      else
        parts.add(JTS.createPolygon(shell, holes.toArray(new LinearRing[0])));
      shell = JTS.createLinearRing(ring);
      holes.clear();
    }
    // Flushes the last shell; holes met before any shell were discarded, since holes is cleared
    // whenever a shell starts.
    if (shell != null)
      parts.add(JTS.createPolygon(shell, holes.toArray(new LinearRing[0])));
    // Polygons always come back as a MultiPolygon, empty when no ring had 4 coordinates.
    return JTS.createMultiPolygon(parts.toArray(new org.locationtech.jts.geom.Polygon[0]));
  }

  private static Coordinate coordinate(double[] xy)
  {
    return new Coordinate(xy[0], xy[1]);
  }

  private static Coordinate[] coordinates(List<double[]> points)
  {
    Coordinate[] coordinates = new Coordinate[points.size()];
    for (int i = 0; i < coordinates.length; i++)
      coordinates[i] = coordinate(points.get(i));
    return coordinates;
  }

  /**
   * Fills result, an empty geometry, from the JTS parts of its dimension (an envelope takes the
   * bounding box). Outer rings come out clockwise and holes counterclockwise, without the closing
   * vertex.
   */
  private static Geometry fromJts(org.locationtech.jts.geom.Geometry geometry,
      final Geometry result)
  {
    if (result instanceof Envelope)
    {
      if (!geometry.isEmpty())
      {
        org.locationtech.jts.geom.Envelope env = geometry.getEnvelopeInternal();
        ((Envelope) result).setCoords(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
      }
      return result;
    }
    final int dimension = dimension(result);
    final List<org.locationtech.jts.geom.Geometry> parts = new ArrayList<org.locationtech.jts.geom.Geometry>();
    // apply visits the geometry and every nested component, including collections and polygon
    // rings.
    geometry.apply(new GeometryComponentFilter()
    {
      @Override
      public void filter(org.locationtech.jts.geom.Geometry component)
      {
        // Collections are skipped because their members are visited on their own. Rings are
        // skipped because polygons supply them, and a ring would otherwise count as a polyline
        // part.
        if (component.getDimension() == dimension && !component.isEmpty()
            && !(component instanceof GeometryCollection) && !(component instanceof LinearRing))
          parts.add(component);
      }
    });
    for (org.locationtech.jts.geom.Geometry part : parts)
    {
      // A point result takes the first matching part only.
      if (result instanceof Point)
      {
        ((Point) result).setX(part.getCoordinate().x);
        ((Point) result).setY(part.getCoordinate().y);
        break;
      }
      else if (result instanceof MultiPoint)
        ((MultiPoint) result).add(part.getCoordinate().x, part.getCoordinate().y);
      else if (result instanceof Polyline)
        addPath((MultiPath) result, part.getCoordinates(), null);
      else
      {
        org.locationtech.jts.geom.Polygon polygon = (org.locationtech.jts.geom.Polygon) part;
        // The exterior ring is turned clockwise and the interior rings counterclockwise, matching
        // toJts, which reads the first ring's direction as outer.
        addPath((MultiPath) result, polygon.getExteriorRing().getCoordinates(), Boolean.FALSE);
        for (int i = 0; i < polygon.getNumInteriorRing(); i++)
          addPath((MultiPath) result, polygon.getInteriorRingN(i).getCoordinates(), Boolean.TRUE);
      }
    }
    return result;
  }

  /** Adds a path, turned to run counterclockwise or not unless counterclockwise is null. */
  private static void addPath(MultiPath path, Coordinate[] coordinates, Boolean counterclockwise)
  {
    // Copies into new arrays, so the path does not share storage with the JTS coordinates.
    List<double[]> points = new ArrayList<double[]>();
    for (Coordinate coordinate : coordinates)
      points.add(new double[] { coordinate.x, coordinate.y });
    // Passing null keeps polylines in JTS order.
    if (counterclockwise != null
        && Orientation.isCCWArea(coordinates) != counterclockwise.booleanValue())
      Collections.reverse(points);
    path.addPath(points);
  }
}
