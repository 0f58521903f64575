package com.esri.core.map;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains a title and content properties that can be used to generate text
 * from the values within a graphic. Placeholders of the form ${field name} are
 * replaced with the graphic's attribute values.
 */

@Deprecated
public class InfoTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both formats follow the default locale as it stands when the class loads.
	 */
	private static final NumberFormat numberFormat = NumberFormat
			.getInstance(Locale.getDefault());
	private static final DateFormat dateFormat = DateFormat.getDateInstance();

	@SuppressWarnings("unused")
	private Map<String, Field> fields = null;
	private String titleTemplate;
	private String contentTemplate;

	/**
	 * Creates an empty info template object.
	 */
	public InfoTemplate() {

	}

	/**
	 * Creates an InfoTemplate pre-populated with a title template and content
	 * template.
	 * 
	 * @param titleTemplate
	 *            - A string specifying the title
	 * @param contentTemplate
	 *            - A string specifying the dynamic content. The content can
	 *            reference ${field name}, where it is substituted with the
	 *            value of the field for the given graphic
	 */
	public InfoTemplate(String titleTemplate, String contentTemplate) {
		this.titleTemplate = titleTemplate;
		this.contentTemplate = contentTemplate;
	}

	/**
	 * Gets an string containing the title template
	 * 
	 * @return title template
	 */
	public String getTitleTemplate() {
		return titleTemplate;
	}

	/**
	 * Sets the title template
	 * 
	 * @param titleTemplate
	 *            - title template
	 */
	public void setTitleTemplate(String titleTemplate) {
		this.titleTemplate = titleTemplate;
	}

	/**
	 * Gets an string containing the content template
	 * 
	 * @return content template
	 */
	public String getContentTemplate() {
		return contentTemplate;
	}

	/**
	 * Sets the content template
	 * 
	 * @param contentTemplate
	 *            - content template
	 */
	public void setContentTemplate(String contentTemplate) {
		this.contentTemplate = contentTemplate;
	}

	/**
	 * Sets the fields for an InfoTemplate.
	 * 
	 * @param fields
	 *            - array of Field objects
	 */
	public void setFields(Field[] fields) {
		this.fields = new TreeMap<String, Field>();
		// A null array throws. A duplicate name keeps the last Field. Each call replaces the
		// earlier map.
		for (Field f : fields) {
			this.fields.put(f.getName(), f);
		}
	}

	/**
	 * Creates the content from the content template
	 * 
	 * @param graphic
	 *            - Graphic whose attributes fill the content template
	 * @return string containing content defined by content template
	 */
	public String getContent(Graphic graphic) {
		String content = contentTemplate;
		if (content != null) {
			// Matches a placeholder with no closing brace inside, such as "${POP}".
			Pattern pattern = Pattern.compile("\\$\\{[^\\}]*\\}");
			Matcher m = pattern.matcher(content);

			// With a null graphic or no attributes, the template is returned with its placeholders
			// unchanged.
			if (graphic != null && !graphic.getAttributes().isEmpty()) {

				while (m.find()) {
					// Strips "${" and "}", so "${POP}" gives "POP".
					String fieldName = m.group().substring(2,
							m.group().indexOf("}"));
					Object value = graphic.getAttributeValue(fieldName);
					// Replaces every occurrence of this placeholder in the current text. A missing
					// or null attribute becomes an empty string. quoteReplacement keeps "$" and
					// "\" in the value literal.
					content = Pattern
							.compile(String.format("\\$\\{%1$s\\}", Pattern.quote(fieldName)))
							.matcher(content).replaceAll(
									value == null ? "" : Matcher
											.quoteReplacement(formatValue(value)));
				}

			}
		}
		return content;
	}

	/**
	 * Numbers go through the locale NumberFormat: in a US locale 1234.5 gives "1,234.5". Integer
	 * is widened to long and Float to double. Dates use the default date instance, and anything
	 * else uses toString.
	 */
	private static String formatValue(Object value) {
		String f;
		if (value instanceof Double)
			f = numberFormat.format(((Double) value).doubleValue());
		else if (value instanceof Long)
			f = numberFormat.format(((Long) value).longValue());
		else if (value instanceof Integer)
			f = numberFormat.format(((Integer) value).longValue());
		else if (value instanceof Float)
			f = numberFormat.format(((Float) value).doubleValue());
		else
			f = (value instanceof Date) ? dateFormat.format(value) : value
					.toString();
		return f;
	}

	/**
	 * Creates the title from the title template.
	 * 
	 * @param graphic
	 *            - Graphic object
	 * @return string containing title defined by title template
	 */
	public String getTitle(Graphic graphic) {
		// Same substitution rules as getContent, applied to the title template.
		String title = titleTemplate;

		if (title != null) {
			Pattern pattern = Pattern.compile("\\$\\{[^\\}]*\\}");
			Matcher m = pattern.matcher(title);

			if (graphic != null && !graphic.getAttributes().isEmpty()) {

				while (m.find()) {
					String fieldName = m.group().substring(2,
							m.group().indexOf("}"));
					Object value = graphic.getAttributeValue(fieldName);
					title = Pattern
							.compile(String.format("\\$\\{%1$s\\}", Pattern.quote(fieldName)))
							.matcher(title).replaceAll(
									value == null ? "" : Matcher
											.quoteReplacement(formatValue(value)));
				}
			}

		}

		return title;
	}

	@SuppressWarnings("unused")
	protected String formatValueNoFields(Object value) {
		String f = null;
		if (value instanceof Double)
			f = numberFormat.format(((Double) value).doubleValue());
		else if (value instanceof Long)
			f = numberFormat.format(((Long) value).longValue());
		else if (value instanceof Integer)
			f = numberFormat.format(((Integer) value).longValue());
		else if (value instanceof Float)
			f = numberFormat.format(((Float) value).doubleValue());
		else if (value instanceof Date)
			f = dateFormat.format(value);

		return f != null ? f : value == null ? "" : value.toString();
	}

}
