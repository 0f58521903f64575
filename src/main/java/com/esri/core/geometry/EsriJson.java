/*
 * Reads and writes geometries as Esri JSON with the Jackson streaming API. read() walks one
 * object's fields and builds a point, envelope, multipoint or multipath from whichever keys
 * appear, plus a spatial reference from its optional key. It wraps both in a MapGeometry and skips
 * unknown keys whole. write() picks the shape by geometry type, turning anything other than a
 * point, envelope or multipoint into a multipath first. readNumber and writeNumber map NaN and
 * null onto each other, so an empty point or envelope round-trips as nulls.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Geometries in Esri JSON: {"x","y"}, {"xmin","ymin","xmax","ymax"}, {"points"}, {"paths"} and
 * {"rings"}, each with an optional "spatialReference" of {"wkid","latestWkid"} or {"wkt"}. An
 * empty point or envelope has null coordinates.
 */
final class EsriJson
{
  /**
   * One factory serves every write; each call makes its own generator and writer.
   */
  private static final JsonFactory FACTORY = new JsonFactory();

  /**
   * Reads the object the parser is on (or, for a fresh parser, starts with), skipping unknown
   * keys, and leaves the parser on the object's END_OBJECT.
   */
  static MapGeometry read(JsonParser parser) throws IOException
  {
    // A parser not yet advanced has no current token, so it is moved onto the first one.
    if (parser.getCurrentToken() == null)
      parser.nextToken();
    if (parser.getCurrentToken() != JsonToken.START_OBJECT)
      throw new IllegalArgumentException("Geometry JSON must be an object, not "
          + parser.getCurrentToken());
    Geometry geometry = null;
    SpatialReference spatialReference = null;
    // The loop ends on the object's END_OBJECT, which is where the parser is left.
    while (parser.nextToken() == JsonToken.FIELD_NAME)
    {
      String name = parser.getCurrentName();
      // Moves onto the value, so each branch starts at the value's first token.
      parser.nextToken();
      if (name.equals("x") || name.equals("y"))
      {
        // x and y may come in either order and fill the same point. If keys of different shapes
        // mix, the last shape wins, e.g. {"x":1,"xmin":0} yields an envelope with only xmin set.
        Point point = geometry instanceof Point ? (Point) geometry : new Point();
        if (name.equals("x"))
          point.setX(readNumber(parser));
        else
          point.setY(readNumber(parser));
        geometry = point;
      }
      else if (name.equals("xmin") || name.equals("ymin") || name.equals("xmax")
          || name.equals("ymax"))
      {
        Envelope envelope = geometry instanceof Envelope ? (Envelope) geometry : new Envelope();
        double value = readNumber(parser);
        if (name.equals("xmin"))
          envelope.setXMin(value);
        else if (name.equals("ymin"))
          envelope.setYMin(value);
        else if (name.equals("xmax"))
          envelope.setXMax(value);
        else
          envelope.setYMax(value);
        geometry = envelope;
      }
      else if (name.equals("points"))
      {
        MultiPoint multiPoint = new MultiPoint();
        for (double[] xy : readPath(parser))
          multiPoint.add(xy[0], xy[1]);
        geometry = multiPoint;
      }
      else if (name.equals("paths") || name.equals("rings"))
      {
        MultiPath multiPath = name.equals("rings") ? new Polygon() : new Polyline();
        // The parser is on the outer START_ARRAY; each inner START_ARRAY begins a path, and the
        // outer END_ARRAY ends the loop.
        while (parser.nextToken() == JsonToken.START_ARRAY)
        {
          multiPath.addPath(readPath(parser));
        }
        geometry = multiPath;
      }
      else if (name.equals("spatialReference"))
        spatialReference = readSpatialReference(parser);
      else
        parser.skipChildren();
    }
    // The geometry stays null when no geometry key appeared, e.g. for an object holding only a
    // spatialReference.
    return new MapGeometry(geometry, spatialReference);
  }

  /** Reads an array of [x, y, ...] arrays (further ordinates are skipped). */
  private static List<double[]> readPath(JsonParser parser) throws IOException
  {
    List<double[]> path = new ArrayList<double[]>();
    // Starts on the outer START_ARRAY; each nested START_ARRAY is one vertex, and the closing
    // END_ARRAY ends the loop.
    while (parser.nextToken() == JsonToken.START_ARRAY)
    {
      parser.nextToken();
      double x = readNumber(parser);
      parser.nextToken();
      path.add(new double[] { x, readNumber(parser) });
      // Skips any further values, so [1, 2, 3, 4] keeps 1 and 2.
      while (parser.nextToken() != JsonToken.END_ARRAY)
        parser.skipChildren();
    }
    return path;
  }

  /** A number; null or "NaN" give NaN. */
  private static double readNumber(JsonParser parser) throws IOException
  {
    if (parser.getCurrentToken() == JsonToken.VALUE_NULL)
      return Double.NaN;
    // A string is parsed, so "NaN" gives NaN and "1.5" gives 1.5; a non-numeric string throws
    // NumberFormatException.
    if (parser.getCurrentToken() == JsonToken.VALUE_STRING)
      return Double.parseDouble(parser.getText());
    return parser.getDoubleValue();
  }

  private static SpatialReference readSpatialReference(JsonParser parser) throws IOException
  {
    // A null or non-object value is skipped and yields no spatial reference.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT)
    {
      parser.skipChildren();
      return null;
    }
    int wkid = -1, latestWkid = -1;
    String wkt = null;
    while (parser.nextToken() == JsonToken.FIELD_NAME)
    {
      String name = parser.getCurrentName();
      parser.nextToken();
      if (name.equals("wkid"))
        wkid = parser.getIntValue();
      else if (name.equals("latestWkid"))
        latestWkid = parser.getIntValue();
      else if (name.equals("wkt"))
        wkt = parser.getText();
      else
        parser.skipChildren();
    }
    // A positive wkid wins over a positive latestWkid, which wins over wkt. For example,
    // {"wkid":0,"latestWkid":N} uses N, since only positive ids count.
    if (wkid > 0 || latestWkid > 0)
      return SpatialReference.create(wkid > 0 ? wkid : latestWkid);
    return wkt == null ? null : SpatialReference.create(wkt);
  }

  /** Writes the geometry; polygon rings are written closed, a line as a one-path polyline. */
  static String write(SpatialReference spatialReference, Geometry geometry) throws IOException
  {
    StringWriter out = new StringWriter();
    JsonGenerator generator = FACTORY.createJsonGenerator(out);
    generator.writeStartObject();
    if (geometry instanceof Point)
    {
      writeNumber(generator, "x", ((Point) geometry).getX());
      writeNumber(generator, "y", ((Point) geometry).getY());
    }
    else if (geometry instanceof Envelope)
    {
      Envelope envelope = (Envelope) geometry;
      writeNumber(generator, "xmin", envelope.getXMin());
      writeNumber(generator, "ymin", envelope.getYMin());
      writeNumber(generator, "xmax", envelope.getXMax());
      writeNumber(generator, "ymax", envelope.getYMax());
    }
    else if (geometry instanceof MultiPoint)
    {
      generator.writeArrayFieldStart("points");
      writePath(generator, ((MultiPoint) geometry).m_points);
      generator.writeEndArray();
    }
    else
    {
      // Every other geometry type goes through toMultiPath, so the output holds either rings or
      // paths.
      MultiPath path = GeometryEngineCore.toMultiPath(geometry);
      generator.writeArrayFieldStart(path instanceof Polygon ? "rings" : "paths");
      for (int i = 0; i < path.getPathCount(); i++)
      {
        generator.writeStartArray();
        writePath(generator, path.getPath(i, path instanceof Polygon));
        generator.writeEndArray();
      }
      generator.writeEndArray();
    }
    if (spatialReference != null)
    {
      generator.writeObjectFieldStart("spatialReference");
      // A non-negative id is written as wkid, adding latestWkid only when it differs; a negative
      // id writes the reference's wkt text instead.
      if (spatialReference.getID() >= 0)
      {
        generator.writeNumberField("wkid", spatialReference.getID());
        if (spatialReference.getLatestID() != spatialReference.getID())
          generator.writeNumberField("latestWkid", spatialReference.getLatestID());
      }
      else
        generator.writeStringField("wkt", spatialReference.getText());
      generator.writeEndObject();
    }
    generator.writeEndObject();
    // Closing flushes the generator into the StringWriter before its text is read.
    generator.close();
    return out.toString();
  }

  private static void writeNumber(JsonGenerator generator, String name, double value)
      throws IOException
  {
    // NaN is written as null, which readNumber turns back into NaN.
    if (Double.isNaN(value))
      generator.writeNullField(name);
    else
      generator.writeNumberField(name, value);
  }

  /** Writes [x, y] arrays. */
  private static void writePath(JsonGenerator generator, List<double[]> points)
      throws IOException
  {
    for (double[] xy : points)
    {
      generator.writeStartArray();
      generator.writeNumber(xy[0]);
      generator.writeNumber(xy[1]);
      generator.writeEndArray();
    }
  }
}
