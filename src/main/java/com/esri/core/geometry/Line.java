/*
 * Represents a straight segment between endpoints (x1, y1) and (x2, y2), held in fields inherited
 * from Segment, and implements the segment operations for it: envelope, transformation, signed
 * area, length and crossing with an axis-parallel line. Each operation reads the endpoint fields
 * directly, and only the envelope query walks the vertex description for extra attributes.
 */
package com.esri.core.geometry;

import java.io.Serializable;

import unnamed.Envelope1D;
import unnamed.Envelope2D;
import unnamed.Point2D;
import unnamed.VertexDescriptionDesigner;

final public class Line extends Segment implements Serializable
{
  private static final long serialVersionUID = 2L;

  /** Ctor. Constructs an empty Line */
  public Line()
  {
    m_description = VertexDescriptionDesigner.getDefaultDescriptor2D();
  }

  private Line(VertexDescription description)
  {
    m_description = description;
  }

  // Implementation

  // Overrides.

  // Query the envelope of this geometry.
  @Override
  public void queryEnvelope(Envelope env)
  {
    env.setEmpty();
    // The envelope is reset and given this line's description so that it holds an interval for
    // each attribute the line carries.
    env.assignVertexDescription(m_description);
    Envelope2D lineEnv = new Envelope2D();
    lineEnv.setCoords(x1, y1, x2, y2);
    // The endpoints need not be ordered, so the box is normalized before merging.
    lineEnv.normalize();
    env.merge(lineEnv);

    VertexDescription desc = m_description;
    int nOrds = desc.getAttributeCount();
    // Starts at index 1, since the XY extent comes from the merge above; each other attribute gets
    // an interval spanning its values at both endpoints.
    for (int ordi = 1; ordi < nOrds; ordi++)
    {
      int semantics = desc.getSemantics(ordi);
      int nComps = VertexDescription.getComponentCount(semantics);
      
      for (int iComp = 0; iComp < nComps; iComp++)
      {
        
        Envelope1D range = new Envelope1D();
        if (isEmptyImpl())
        {
          // An empty line gives each attribute interval a NaN minimum.
          range.vmin = Double.NaN;
        }
        else
        {
          range.vmin = getAttributeAsDbl(0, semantics, iComp);
          range.vmax = range.vmin;
          range.merge(getAttributeAsDbl(1, semantics, iComp));
        }
        
        env.setInterval(semantics, iComp, range);
      }
    }
  }

  @Override
  public void applyTransformation(Transformation2D transform)
  {
    touch();

    // One Point2D is reused, transformed in place for each endpoint in turn.
    Point2D pt = new Point2D();
    pt.x = x1;
    pt.y = y1;
    transform.transform(pt, pt);
    x1 = pt.x;
    y1 = pt.y;

    pt.x = x2;
    pt.y = y2;
    transform.transform(pt, pt);
    x2 = pt.x;
    y2 = pt.y;

  }

  @Override
  public Geometry.Type getType()
  {
    return Geometry.Type.LINE;
  }

  @Override
  public Geometry createInstance()
  {
    // The new line shares this line's vertex description but copies none of its coordinates.
    return new Line(m_description);
  }

  @Override
  double calculateArea2D(double originx, double originy)
  {
    double fsumx1 = x1 - originx;
    double fsumy1 = y1 - originy;
    double fsumx2 = x2 - originx;
    double fsumy2 = y2 - originy;

    // Signed area between the segment and the line y = originy; for example (0,1)-(2,3) with
    // origin (0,0) gives 2 * 4 * 0.5 = 4, and the reversed segment gives -4.
    return (fsumx2 - fsumx1) * (fsumy2 + fsumy1) * 0.5;
  }

  @Override
  public double calculateLength2D()
  {
    double dx = (x1 - x2);
    double dy = (y1 - y2);
    return Math.sqrt(dx * dx + dy * dy);
  }

  public boolean isCurve()
  {
    return false;
  }

  @Override
  public int intersectionWithAxis2D(boolean bYAxis, double x0, double[] ipt,
      double[] iparam)
  {
    // With bYAxis set, x0 is compared against y values: the result is -1 if the segment lies on
    // that line, 0 if it misses, else 1 with the crossing's x in ipt[0] and t in iparam[0]; e.g.
    // (0,0)-(4,2) with x0 = 1 gives t = 0.5 and x = 2.
    if (bYAxis)
    {
      double dy = y2 - y1;
      if (dy == 0.0)// special case when segment parallel to the line
      {
        if (x0 == y2)
        {         
          return -1;          
        }
        else
        {       
          return 0;
        }
      }
      double t = (x0 - y1) / dy;
      // A t outside 0..1 means only the segment's extension meets the line.
      if (t < 0.0 || t > 1.0)
        return 0;
      
      if (ipt != null)
        ipt[0] = x1 + t * (x2 - x1);
      
      if (iparam != null)
        iparam[0] = t;
      
      return 1;
    }
    else
    {
      // Otherwise x0 is an x value and ipt[0] gets the crossing's y; a vertical segment gives -1
      // only when it lies exactly at x0.
      double dx = x2 - x1;
      if (dx == 0.0)
      {
        if (x0 == x2)
        {         
          return -1;
          
        }
        else
        {
          return 0;
        }
      }
      double t = (x0 - x1) / dx;
      if (t < 0.0 || t > 1.0)
        return 0;
      
      if (ipt != null)
        ipt[0] = y1 + t * (y2 - y1);
      
      if (iparam != null)
        iparam[0] = t;
      
      return 1;
    }
  }

}
