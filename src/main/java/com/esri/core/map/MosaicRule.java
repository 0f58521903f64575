/*
 * Value object for an image-service mosaic rule. The int array is cloned on the way in, and equals
 * and hashCode compare all three fields, the array by content. toJson writes the rule as a JSON
 * object string.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;

import org.codehaus.jackson.JsonGenerator;

/**
 * How the rasters of an image service are picked and mosaicked: the mosaic method (such as
 * "esriMosaicLockRaster"), a where clause and the ids of the rasters to lock.
 */
public class MosaicRule implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String mosaicMethod;
  private final String where;
  private final int[] lockRasterIds;

  public MosaicRule(String mosaicMethod, String where, int[] lockRasterIds) {
    this.mosaicMethod = mosaicMethod;
    this.where = where;
    // Cloning keeps later changes to the caller's array out of this rule; a null array stays null
    // and is left out of the JSON.
    this.lockRasterIds = lockRasterIds == null ? null : lockRasterIds.clone();
  }

  /**
   * A copy that shares nothing with the rule given.
   */
  public MosaicRule(MosaicRule rule) {
    // Goes through the main constructor, so the array is cloned again and not shared with the
    // source rule.
    this(rule.mosaicMethod, rule.where, rule.lockRasterIds);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(lockRasterIds);
    result = prime * result + ((mosaicMethod == null) ? 0 : mosaicMethod.hashCode());
    result = prime * result + ((where == null) ? 0 : where.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Comparing getClass makes a subclass instance unequal to a plain MosaicRule even when the
    // fields match.
    if (obj == null || getClass() != obj.getClass())
      return false;
    MosaicRule other = (MosaicRule) obj;
    // Arrays.equals compares ids in order, so {1,2} and {2,1} differ, in step with the
    // order-sensitive Arrays.hashCode above.
    return Arrays.equals(lockRasterIds, other.lockRasterIds)
        && (mosaicMethod == null ? other.mosaicMethod == null : mosaicMethod.equals(other.mosaicMethod))
        && (where == null ? other.where == null : where.equals(other.where));
  }

  @Override
  public String toString() {
    return "MosaicRule [mosaicMethod=" + mosaicMethod + ", where=" + where + ", lockRasterIds="
        + Arrays.toString(lockRasterIds) + "]";
  }

  /**
   * Writes {"mosaicMethod":..,"where":..,"lockRasterIds":[..]}, leaving out what is null.
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    if (mosaicMethod != null)
      generator.writeStringField("mosaicMethod", mosaicMethod);
    if (where != null)
      generator.writeStringField("where", where);
    if (lockRasterIds != null) {
      generator.writeArrayFieldStart("lockRasterIds");
      for (int id : lockRasterIds)
        generator.writeNumber(id);
      generator.writeEndArray();
    }
    generator.writeEndObject();
    // Closing flushes the generator into the StringWriter; without it the returned text could be
    // incomplete.
    generator.close();
    return writer.toString();
  }
}
