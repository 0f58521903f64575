/*
 * Converts geometries to and from Esri shape byte buffers. write flattens the geometry into a list
 * of parts, each a list of {x, y} pairs, and sizes a little-endian buffer from the part and point
 * counts. It then writes the type code, the bounding box, the counts and part start indices, and
 * finally the points. read walks the same layout and rebuilds a Point, MultiPoint, Polyline or
 * Polygon, then boxes it or checks it against the requested type. Both directions share the type
 * codes and the buffer helper, so the byte order always matches.
 */
package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Geometries as Esri shape buffers (shapefile records without their header, little-endian): an
 * int shape type, then for a point x and y; for a multipoint the bounding box, the point count and
 * the points; for a polyline or polygon the bounding box, the part and point counts, each part's
 * first point index and the points. An empty geometry is the null shape (type 0).
 */
final class EsriShape
{
  private static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;

  /** Writes the geometry; an envelope as a polygon, a line as a polyline, rings closed. */
  static byte[] write(Geometry geometry)
  {
    // The empty check comes first, so an empty point never reaches the fixed 20-byte point record.
    if (geometry.isEmpty())
      return buffer(4).putInt(NULL).array();
    if (geometry instanceof Point)
      return buffer(20).putInt(POINT).putDouble(((Point) geometry).getX())
          .putDouble(((Point) geometry).getY()).array();
    // A multipoint stays a single part, and type keeps MULTIPOINT unless the multipath branch
    // below replaces it.
    List<List<double[]>> parts = new ArrayList<List<double[]>>();
    int type = MULTIPOINT, count = 0;
    if (geometry instanceof MultiPoint)
      parts.add(((MultiPoint) geometry).m_points);
    else
    {
      // Only the multipath kind decides the code, so a Line ends up as POLYLINE and an Envelope as
      // POLYGON.
      MultiPath path = GeometryEngineCore.toMultiPath(geometry);
      type = path instanceof Polygon ? POLYGON : POLYLINE;
      for (int i = 0; i < path.getPathCount(); i++)
        parts.add(path.getPath(i, type == POLYGON));
    }
    for (List<double[]> part : parts)
      count += part.size();
    boolean multiPoint = type == MULTIPOINT;
    // The size is 4 bytes for the type, 32 for the box and 4 for a count, plus, for paths, 4 for
    // the second count and 4 per part start, plus 16 per point; one closed 5-point ring needs
    // 4+32+4+4+4+80 = 128 bytes.
    ByteBuffer out = buffer(4 + 32 + 4 + (multiPoint ? 0 : 4 + 4 * parts.size()) + 16 * count);
    Envelope box = new Envelope();
    // The box comes from the geometry itself rather than the parts, so it holds the same values
    // read would skip.
    geometry.queryEnvelope(box);
    out.putInt(type).putDouble(box.getXMin()).putDouble(box.getYMin()).putDouble(box.getXMax())
        .putDouble(box.getYMax());
    if (!multiPoint)
    {
      out.putInt(parts.size()).putInt(count);
      // Starts are running totals, so parts of 3 and 5 points write 0 then 3.
      int start = 0;
      for (List<double[]> part : parts)
      {
        out.putInt(start);
        start += part.size();
      }
    }
    else
      out.putInt(count);
    for (List<double[]> part : parts)
      for (double[] xy : part)
        out.putDouble(xy[0]).putDouble(xy[1]);
    return out.array();
  }

  /**
   * Reads a shape as the given type: the shape's own kind, or its bounding box for ENVELOPE. The
   * null shape gives an empty geometry of the type.
   */
  static Geometry read(byte[] shape, Geometry.Type type)
  {
    ByteBuffer in = ByteBuffer.wrap(shape).order(ByteOrder.LITTLE_ENDIAN);
    int shapeType = in.getInt();
    Geometry geometry;
    switch (shapeType)
    {
    case NULL:
      return create(type);
    case POINT:
      geometry = new Point(in.getDouble(), in.getDouble());
      break;
    case MULTIPOINT:
      // Skips the 32-byte bounding box; whenever an envelope is needed, it is recomputed from the
      // points.
      in.position(in.position() + 32);
      MultiPoint multiPoint = new MultiPoint();
      for (int i = in.getInt(); i > 0; i--)
        multiPoint.add(in.getDouble(), in.getDouble());
      geometry = multiPoint;
      break;
    case POLYLINE:
    case POLYGON:
      in.position(in.position() + 32);
      int partCount = in.getInt(), pointCount = in.getInt();
      // The extra slot holds pointCount so the last part ends at the total; starts {0, 3} with 8
      // points give parts 0..2 and 3..7.
      int[] starts = new int[partCount + 1];
      for (int i = 0; i < partCount; i++)
        starts[i] = in.getInt();
      starts[partCount] = pointCount;
      MultiPath multiPath = shapeType == POLYGON ? new Polygon() : new Polyline();
      for (int i = 0; i < partCount; i++)
      {
        List<double[]> path = new ArrayList<double[]>();
        for (int j = starts[i]; j < starts[i + 1]; j++)
          path.add(new double[] { in.getDouble(), in.getDouble() });
        multiPath.addPath(path);
      }
      geometry = multiPath;
      break;
    default:
      throw new IllegalArgumentException("Unsupported shape type " + shapeType);
    }
    // ENVELOPE accepts any shape kind by boxing whatever was read.
    if (type == Geometry.Type.ENVELOPE && !(geometry instanceof Envelope))
    {
      Envelope envelope = new Envelope();
      geometry.queryEnvelope(envelope);
      return envelope;
    }
    // Every other mismatch between the shape and the requested type throws rather than converting.
    if (geometry.getType() != type)
      throw new IllegalArgumentException("A shape of type " + shapeType + " is no " + type);
    return geometry;
  }

  private static ByteBuffer buffer(int size)
  {
    // ByteBuffer defaults to big-endian, so without this order every int and double would be
    // byte-swapped relative to the format.
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  /** An empty geometry of the type. */
  private static Geometry create(Geometry.Type type)
  {
    switch (type)
    {
    case POINT:
      return new Point();
    case LINE:
      return new Line();
    case ENVELOPE:
      return new Envelope();
    case MULTIPOINT:
      return new MultiPoint();
    case POLYLINE:
      return new Polyline();
    // POLYGON and any other type fall through to an empty Polygon.
    default:
      return new Polygon();
    }
  }
}
