package com.esri.core.geometry;

import org.codehaus.jackson.JsonParser;

/**
 * The geometry engine's work (in progress: the model compiles first).
 */
class GeometryEngineCore
{
  static Geometry project(Geometry geometry, SpatialReference in, SpatialReference out) { throw new UnsupportedOperationException(); }
  static Point project(double x, double y, SpatialReference out) { throw new UnsupportedOperationException(); }
  static MapGeometry jsonToGeometry(JsonParser parser) { throw new UnsupportedOperationException(); }
  static String geometryToJson(int wkid, Geometry geometry) { throw new UnsupportedOperationException(); }
  static String geometryToJson(SpatialReference sr, Geometry geometry) { throw new UnsupportedOperationException(); }
  static Geometry geometryFromEsriShape(byte[] shape, Geometry.Type type) { throw new UnsupportedOperationException(); }
  static byte[] geometryToEsriShape(Geometry geometry) { throw new UnsupportedOperationException(); }
  static Geometry union(Geometry[] inputs, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static Geometry difference(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static boolean equals(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static Geometry intersect(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static boolean within(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static boolean contains(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static boolean crosses(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static boolean touches(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static double distance(Geometry a, Geometry b, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static Geometry clip(Geometry a, Envelope e, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static Polygon[] buffer(Geometry[] g, SpatialReference sr, double[] d, Unit u, boolean union) { throw new UnsupportedOperationException(); }
  static Polygon buffer(Geometry g, SpatialReference sr, double d, Unit u) { throw new UnsupportedOperationException(); }
  static Proximity2DResult getNearestCoordinate(Geometry g, Point p, boolean b) { throw new UnsupportedOperationException(); }
  static Proximity2DResult getNearestVertex(Geometry g, Point p) { throw new UnsupportedOperationException(); }
  static Proximity2DResult[] getNearestVertices(Geometry g, Point p, double r, int n) { throw new UnsupportedOperationException(); }
  static Geometry simplify(Geometry g, SpatialReference sr) { throw new UnsupportedOperationException(); }
  static double geodesicLength(Geometry g, SpatialReference sr, LinearUnit u) { throw new UnsupportedOperationException(); }
}
