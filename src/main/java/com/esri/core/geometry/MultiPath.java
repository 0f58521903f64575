/*
 * Stores every vertex of every path in one flat list and marks path boundaries with a second list
 * of start indexes. Path i runs from its start up to the next path's start, or to the end of the
 * list for the last path. startPath, lineTo and addPath append vertices, while getPath, segments
 * and calculateLength2D read ranges back through getPathStart and getPathEnd. Polygon rings are
 * kept open, and their closing segment is derived when it is needed.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertices grouped into paths: the base of Polyline and Polygon. Each vertex is an {x, y} pair;
 * m_pathStarts holds the index of each path's first vertex.
 */
public abstract class MultiPath extends Geometry
{
  private static final long serialVersionUID = 1L;

  ArrayList<double[]> m_points = new ArrayList<double[]>();
  ArrayList<Integer> m_pathStarts = new ArrayList<Integer>();

  public int getPointCount()
  {
    return m_points.size();
  }

  public Point getPoint(int index)
  {
    double[] xy = m_points.get(index);
    return new Point(xy[0], xy[1]);
  }

  /** Starts a new path at (x, y). */
  public void startPath(double x, double y)
  {
    // The start is recorded before the add, so it equals the new vertex's index; with 5 vertices
    // stored, the new path starts at 5.
    m_pathStarts.add(Integer.valueOf(m_points.size()));
    m_points.add(new double[] { x, y });
  }

  public void startPath(Point point)
  {
    startPath(point.getX(), point.getY());
  }

  /** Adds a vertex (x, y) to the last path. */
  public void lineTo(double x, double y)
  {
    if (m_pathStarts.isEmpty())
      throw new IllegalStateException("lineTo needs a path: call startPath first");
    m_points.add(new double[] { x, y });
  }

  public void lineTo(Point point)
  {
    lineTo(point.getX(), point.getY());
  }

  /**
   * Closes every path: a polyline path whose last vertex differs from its first gets the first
   * again at its end. Polygon rings are closed already: the last vertex joins the first.
   */
  public void closeAllPaths()
  {
    if (getType() == Type.POLYGON)
      return;
    // Paths are walked from last to first, so an insert only shifts the starts of paths already
    // handled. With starts [0, 3] and 6 vertices, closing path 0 inserts at 3 and moves path 1's
    // start to 4.
    for (int i = getPathCount() - 1; i >= 0; i--)
    {
      double[] first = m_points.get(getPathStart(i));
      if (Arrays.equals(first, m_points.get(getPathEnd(i) - 1)))
        continue;
      // A clone is inserted, so the closing vertex and the first vertex are separate arrays.
      m_points.add(getPathEnd(i), first.clone());
      for (int j = i + 1; j < getPathCount(); j++)
        m_pathStarts.set(j, Integer.valueOf(m_pathStarts.get(j).intValue() + 1));
    }
  }

  /** Adds a path of {x, y} pairs; a polygon ring drops a last vertex that repeats its first. */
  void addPath(List<double[]> path)
  {
    int count = path.size();
    // count > 1 keeps a one-vertex ring from being dropped entirely.
    if (getType() == Type.POLYGON && count > 1 && Arrays.equals(path.get(0), path.get(count - 1)))
      count--;
    for (int i = 0; i < count; i++)
    {
      if (i == 0)
        startPath(path.get(i)[0], path.get(i)[1]);
      else
        lineTo(path.get(i)[0], path.get(i)[1]);
    }
  }

  /** A path's vertices; with close, its first again at the end unless the path ends on it. */
  List<double[]> getPath(int pathIndex, boolean close)
  {
    List<double[]> path = new ArrayList<double[]>(m_points.subList(getPathStart(pathIndex),
        getPathEnd(pathIndex)));
    // path.get(0) needs at least one vertex, and every path created by startPath has one.
    if (close && !Arrays.equals(path.get(0), path.get(path.size() - 1)))
      path.add(path.get(0));
    return path;
  }

  int getPathCount()
  {
    return m_pathStarts.size();
  }

  int getPathStart(int pathIndex)
  {
    return m_pathStarts.get(pathIndex).intValue();
  }

  /** The index after the path's last vertex. */
  int getPathEnd(int pathIndex)
  {
    // Starts [0, 3] with 5 vertices give path 1 the range 3 to 5.
    return pathIndex + 1 < m_pathStarts.size() ? getPathStart(pathIndex + 1) : m_points.size();
  }

  @Override
  public boolean isEmpty()
  {
    return m_points.isEmpty();
  }

  @Override
  public void queryEnvelope(Envelope env)
  {
    queryEnvelope(m_points, env);
  }

  @Override
  void copyTo(Geometry dst)
  {
    MultiPath path = (MultiPath) dst;
    // The destination's vertices are replaced with per-vertex clones, so later edits to one
    // geometry do not reach the other.
    path.m_points.clear();
    for (double[] xy : m_points)
      path.m_points.add(xy.clone());
    path.m_pathStarts = new ArrayList<Integer>(m_pathStarts);
  }

  /**
   * The segments as {start, end} vertex indexes: a polygon ring's closing segment is included, and
   * a lone vertex is a segment of length 0.
   */
  List<int[]> segments()
  {
    List<int[]> segments = new ArrayList<int[]>();
    for (int i = 0; i < getPathCount(); i++)
    {
      int start = getPathStart(i), end = getPathEnd(i);
      for (int j = start + 1; j < end; j++)
        segments.add(new int[] { j - 1, j });
      // A ring of n vertices yields n segments, the last running from end-1 back to start. A
      // polyline path yields n-1 segments, except that a lone vertex yields {start, start}.
      if (getType() == Type.POLYGON || end - start == 1)
        segments.add(new int[] { end - 1, start });
    }
    return segments;
  }

  /** Sum of the segment lengths; a polygon ring counts its closing segment too. */
  @Override
  public double calculateLength2D()
  {
    double length = 0;
    for (int[] segment : segments())
    {
      double[] a = m_points.get(segment[0]), b = m_points.get(segment[1]);
      // A lone vertex's {start, start} segment adds 0 here.
      length += Math.hypot(b[0] - a[0], b[1] - a[1]);
    }
    return length;
  }
}
