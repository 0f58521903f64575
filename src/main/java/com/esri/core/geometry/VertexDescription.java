/*
 * Keeps a private clone of the semantics array, so later changes to the caller's array do not
 * alter the description. getSemantics reads by position and throws for an index out of range.
 */
package com.esri.core.geometry;

import java.io.Serializable;

/**
 * The attributes each vertex of a geometry carries, as a list of semantics (POSITION holds x and
 * y).
 */
public class VertexDescription implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final int POSITION = 0;

  private final int[] m_semantics;

  public VertexDescription(int[] semantics)
  {
    m_semantics = semantics.clone();
  }

  public int getAttributeCount()
  {
    return m_semantics.length;
  }

  public int getSemantics(int index)
  {
    return m_semantics[index];
  }

  /** POSITION has two components (x, y); every other attribute has one. */
  public static int getComponentCount(int semantics)
  {
    return semantics == POSITION ? 2 : 1;
  }
}
