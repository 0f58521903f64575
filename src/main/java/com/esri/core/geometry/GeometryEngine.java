package com.esri.core.geometry;

import org.codehaus.jackson.JsonParser;

import com.esri.core.internal.util.PlatformInfo;

/**
 * Provides operations on 2D geometries, such as relationship tests,
 * buffering, clipping, intersection, simplification and distance.
 */
public class GeometryEngine
{

  static volatile boolean initialized = false;
  /**
   * Runs once, when the class is first loaded, so the platform loader is initialized before any of
   * the static methods below can delegate to GeometryEngineCore.
   */
  static
  {
    initializeEngine();
  }

  /**
   * Projects a geometry from one spatial reference to another.
   */
  public static Geometry project(Geometry inputGeometry,
      SpatialReference spatialReferenceInput,
      SpatialReference spatialReferenceOutput)
  {
    // Every public method here forwards its arguments unchanged to GeometryEngineCore, so input
    // checks and results are those of that class.
    return GeometryEngineCore.project(inputGeometry, spatialReferenceInput,
        spatialReferenceOutput);
  }

  /**
   * Reprojects a single point value.
   */
  public static Point project(double x, double y,
      SpatialReference spatialReferenceOutput)
  {
    // Takes bare coordinates with no input spatial reference, unlike the Geometry overload above.
    return GeometryEngineCore.project(x, y, spatialReferenceOutput);
  }

  /**
   * Converts Esri's JSON format for geometry objects to a geometry.
   */
  public static MapGeometry jsonToGeometry(
      JsonParser jsonParser)
  {
    return GeometryEngineCore.jsonToGeometry(jsonParser);
  }

  /**
   * Deprecated in favor of geometryToJson(SpatialReference spatialReference,
   * Geometry geometry)
   */
  @Deprecated
  public static String geometryToJson(int wkid, Geometry geometry)
  {
    // Kept for callers that pass only a well-known ID; new code should pass a SpatialReference to
    // the overload below.
    return GeometryEngineCore.geometryToJson(wkid, geometry);
  }

  /**
   * Exports geometry to Esri's JSON format.
   */
  public static String geometryToJson(SpatialReference spatialReference,
      Geometry geometry)
  {
    return GeometryEngineCore.geometryToJson(spatialReference, geometry);
  }

  /**
   * Converts an Esri shape buffer to a geometry.
   */
  public static Geometry geometryFromEsriShape(byte[] esriShape,
      Geometry.Type geometryType)
  {
    // The caller names the expected geometry type alongside the raw shape bytes.
    return GeometryEngineCore.geometryFromEsriShape(esriShape, geometryType);
  }

  /**
   * Converts a geometry to an Esri shape buffer.
   */
  public static byte[] geometryToEsriShape(Geometry input)
  {
    return GeometryEngineCore.geometryToEsriShape(input);
  }

  /**
   * Unions multiple geometries into a single output geometry.
   */
  public static Geometry union(Geometry[] inputs,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.union(inputs, spatialReference);
  }

  /**
   * Geometry contained in the left-hand geometry, but not in the right-hand
   * geometry.
   */
  public static Geometry difference(Geometry left, Geometry right,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.difference(left, right, spatialReference);
  }

  /**
   * True if the two geometries are the same, false otherwise.
   */
  public static boolean equals(Geometry left, Geometry right,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.equals(left, right, spatialReference);
  }

  /**
   * Returns the section of overlap between the source and target geometries.
   */
  public static Geometry intersect(Geometry left, Geometry right,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.intersect(left, right, spatialReference);
  }

  /**
   * Returns true if the source geometry is contained in the target geometry.
   */
  public static boolean within(Geometry inputLeft, Geometry inputRight,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.within(inputLeft, inputRight, spatialReference);
  }

  /**
   * Returns true if the target geometry is contained in the source geometry.
   */
  public static boolean contains(Geometry inputLeft, Geometry inputRight,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.contains(inputLeft, inputRight, spatialReference);
  }

  /**
   * Returns true if the source and target geometries cross.
   */
  public static boolean crosses(Geometry left, Geometry right,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.crosses(left, right, spatialReference);
  }

  /**
   * Returns true if the source and target geometries touch.
   */
  public static boolean touches(Geometry inputLeft, Geometry inputRight,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.touches(inputLeft, inputRight, spatialReference);
  }

  /**
   * Returns the distance between two geometries.
   */
  public static double distance(Geometry inputLeft, Geometry inputRight,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.distance(inputLeft, inputRight, spatialReference);
  }

  /**
   * Clips the geometry on a specific envelope.
   */
  public static Geometry clip(Geometry inputGeometry, Envelope clipEnvelope,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.clip(inputGeometry, clipEnvelope, spatialReference);
  }

  /**
   * Creates polygons by buffering the input geometries.
   */
  public static Polygon[] buffer(Geometry[] geometries,
      SpatialReference spatialReference, double[] distances, Unit unit,
      boolean unionResults)
  {
    // The array form takes one distance array and a unionResults flag; the single-geometry
    // overload below takes one distance and returns one Polygon.
    return GeometryEngineCore.buffer(geometries, spatialReference, distances, unit,
        unionResults);

  }

  /**
   * Creates a Polygon by buffering the geometry input.
   */
  public static Polygon buffer(Geometry geometry,
      SpatialReference spatialReference, double distance, Unit unit)
  {
    return GeometryEngineCore.buffer(geometry, spatialReference, distance, unit);
  }

  /**
   * Returns the closest coordinate between a point and a target geometry.
   */
  public static Proximity2DResult getNearestCoordinate(Geometry inputGeometry,
      Point inputPoint, boolean isPolygonNeighbors)
  {
    // isPolygonNeighbors is passed through as given; its effect is decided by GeometryEngineCore.
    return GeometryEngineCore.getNearestCoordinate(inputGeometry, inputPoint,
        isPolygonNeighbors);
  }

  /**
   * Returns the closest vertex between a point and a target geometry.
   */
  public static Proximity2DResult getNearestVertex(Geometry inputGeometry,
      Point inputPoint)
  {
    return GeometryEngineCore.getNearestVertex(inputGeometry, inputPoint);
  }

  /**
   * Returns the nearest vertices between a point and a target geometry.
   */
  public static Proximity2DResult[] getNearestVertices(Geometry inputGeometry,
      Point pt, double searchRadius, int maxVertexCount)
  {
    // searchRadius and maxVertexCount bound the result array together.
    return GeometryEngineCore.getNearestVertices(inputGeometry, pt, searchRadius,
        maxVertexCount);
  }

  /**
   * Simplifies the input geometry.
   */
  public static Geometry simplify(Geometry inputGeometry,
      SpatialReference spatialReference)
  {
    return GeometryEngineCore.simplify(inputGeometry, spatialReference);
  }

  /**
   * Computes the geodesic length of a geometry in the given linear unit.
   */
  public static double geodesicLength(Geometry geometry,
      SpatialReference spatialReference, LinearUnit linearUnit)
  {
    return GeometryEngineCore.geodesicLength(geometry, spatialReference, linearUnit);
  }

  /**
   * Initializes the geometry engine.
   */
  static final void initializeEngine()
  {
    // Any failure thrown here surfaces from the static initializer, making this class unusable in
    // the current class loader.
    PlatformInfo.getLoader().initialize();
  }

}
