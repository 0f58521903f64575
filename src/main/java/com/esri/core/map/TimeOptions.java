/*
 * Time settings of a layer, fixed at construction, that toJson turns into a JSON object string.
 * The two flags and the offset are always written; the offset unit is written only when it was
 * given.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

/**
 * How a layer takes part in time filtering: whether it uses time, whether its data accumulates,
 * and an offset applied to its times.
 */
public class TimeOptions implements Serializable {
  private static final long serialVersionUID = 1L;

  private final boolean useTime;
  private final boolean timeDataCumulative;
  /**
   * Counted in timeOffsetUnits; with no unit the number is written alone.
   */
  private final int timeOffset;
  private final String timeOffsetUnits;

  /**
   * @param timeOffsetUnits
   *          the unit of the offset, such as "esriTimeUnitsDays"; null leaves it out.
   */
  public TimeOptions(boolean useTime, boolean timeDataCumulative, int timeOffset,
      String timeOffsetUnits) {
    this.useTime = useTime;
    this.timeDataCumulative = timeDataCumulative;
    this.timeOffset = timeOffset;
    this.timeOffsetUnits = timeOffsetUnits;
  }

  /**
   * Writes {"useTime":..,"timeDataCumulative":..,"timeOffset":..,"timeOffsetUnits":..}.
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    generator.writeBooleanField("useTime", useTime);
    generator.writeBooleanField("timeDataCumulative", timeDataCumulative);
    // Written as a number even when zero, so a value of 0 still appears in the output.
    generator.writeNumberField("timeOffset", timeOffset);
    if (timeOffsetUnits != null)
      generator.writeStringField("timeOffsetUnits", timeOffsetUnits);
    generator.writeEndObject();
    // Closing flushes the generator into the writer before its text is read.
    generator.close();
    return writer.toString();
  }
}
