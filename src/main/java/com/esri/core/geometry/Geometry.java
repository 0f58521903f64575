/*
 * Defines the abstract base that every geometry kind shares: a vertex description plus its type,
 * emptiness and bounding box. copy makes a deep copy in two steps, first createInstance for an
 * empty object of the same kind, then copyTo to fill it. The static queryEnvelope helper boxes a
 * list of {x, y} pairs for geometries that store their points that way.
 */
package com.esri.core.geometry;

import java.io.Serializable;
import java.util.List;

import unnamed.VertexDescriptionDesigner;

/**
 * The base of all geometries: a vertex description, an empty state, an envelope, a deep copy and
 * a 2D length.
 */
public abstract class Geometry implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** The kinds of geometry. */
  public enum Type
  {
    POINT, LINE, ENVELOPE, MULTIPOINT, POLYLINE, POLYGON
  }

  VertexDescription m_description = VertexDescriptionDesigner.getDefaultDescriptor2D();

  public abstract Type getType();

  public abstract boolean isEmpty();

  /** Sets env to the bounding box of this geometry (empty for an empty geometry). */
  public abstract void queryEnvelope(Envelope env);

  /** Creates an empty geometry of the same kind. */
  public abstract Geometry createInstance();

  /** Copies the coordinates of this geometry into dst, an instance of the same kind. */
  abstract void copyTo(Geometry dst);

  /** Returns a deep copy. */
  public Geometry copy()
  {
    // copyTo expects an instance of its own kind, so createInstance must return the same concrete
    // class.
    Geometry result = createInstance();
    copyTo(result);
    return result;
  }

  /** Length of the geometry's segments; 0 for points. */
  public double calculateLength2D()
  {
    return 0;
  }

  /**
   * Called before the coordinates change. Nothing is cached from the coordinates, so there is no
   * state to drop.
   */
  void touch()
  {
  }

  /** Sets env to the bounding box of the {x, y} pairs. */
  static void queryEnvelope(List<double[]> points, Envelope env)
  {
    // Starting empty means an empty list leaves env empty; the first point seeds a zero-size box
    // that later points widen.
    env.setEmpty();
    for (double[] xy : points)
    {
      if (env.isEmpty())
        env.setCoords(xy[0], xy[1], xy[0], xy[1]);
      else
        env.setCoords(Math.min(env.getXMin(), xy[0]), Math.min(env.getYMin(), xy[1]),
            Math.max(env.getXMax(), xy[0]), Math.max(env.getYMax(), xy[1]));
    }
  }
}
