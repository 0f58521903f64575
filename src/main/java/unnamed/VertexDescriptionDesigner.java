/*
 * Builds one VertexDescription holding only the POSITION attribute when the class loads, and
 * returns that same instance on every call.
 */
package unnamed;

import com.esri.core.geometry.VertexDescription;

/**
 * Gives the shared vertex descriptions.
 */
public class VertexDescriptionDesigner
{
  private static final VertexDescription DEFAULT_2D = new VertexDescription(
      new int[] { VertexDescription.POSITION });

  /** The description of plain x, y vertices. */
  public static VertexDescription getDefaultDescriptor2D()
  {
    return DEFAULT_2D;
  }
}
