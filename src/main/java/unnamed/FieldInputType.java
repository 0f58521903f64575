/*
 * The four ways a popup field can be edited: as text, from a coded-value domain, from a range
 * domain, or by date.
 */
package unnamed;

/**
 * How a popup field is edited: as text, with a coded-value or range spinner, or with a date picker.
 */
public enum FieldInputType {
	TEXT, CODED_VALUE_DOMAIN, RANGE_DOMAIN, DATE
}
