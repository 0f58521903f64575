/*
 * Shows the point records of a delimited text file as features of a feature layer. initLayer
 * checks the config, then either uses a file URI directly or downloads an http(s) URL to a temp
 * file before the superclass initializes. initialUpdate then queues a load task on the layer's
 * pool. parseFile reads the file record by record and joins physical lines while quotes are
 * unbalanced. It takes field names from the first record, builds a point from the latitude and
 * longitude fields of each later record, and hands points and attributes to a callback in batches.
 */
package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Point;
import com.esri.core.internal.io.handler.TokenHttpHandler;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.map.Field;
import com.esri.core.map.GraphicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CSVParseCallback;
import unnamed.CsvLoadTask;

public final class CSVLayer extends ArcGISFeatureLayer {

	/**
	 * Holds copies of the caller's values, so later edits to the passed config do not reach the
	 * layer.
	 */
	public final CSVLayer$CSVConfig config = new CSVLayer$CSVConfig();
	
	/**
	 * Set by initLayer: the file behind a file URI, or the temp file a download wrote to.
	 */
	public File csvFile;

	public boolean localFile = false;
	/**
	 * Create a CSV layer with the configuration.
	 * @param url the URL of layer in the service
	 * @param config the configuration data about the CSV layer
	 */
	public CSVLayer(String url, CSVLayer$CSVConfig config) {
		super(url, null, null, null, false);
		Log.d("ArcGIS.LifeCycle", "->CSV Layer");
		if (config != null) {
			this.config.url = config.url;
			this.config.latitudeField = config.latitudeField;
			this.config.longitudeField = config.longitudeField;
			this.config.columnDelimiter = config.columnDelimiter;
		} else {
			Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer. "
					+ "CSVConfig instance is null");
			// A null config leaves every field null, so initLayer's check fails as well.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_FEATURE_LAYER));
		}
	}

	/**
	 * Turns each caught failure into a status change instead of throwing; super.initLayer runs
	 * after success, caught failures and cancellation alike.
	 */
	@Override
	public final void initLayer() {
		// Each value must be non-blank, except that the delimiter may be a lone tab, which
		// trimming would reduce to empty.
		try {
			// check the parameters 
	    	if (config.url == null || config.url.trim().equals("") ||
	    		config.latitudeField == null || config.latitudeField.trim().equals("") ||
	    		config.longitudeField == null || config.longitudeField.trim().equals("") ||
	    		config.columnDelimiter == null || (!config.columnDelimiter.equals("\t") && config.columnDelimiter.trim().equals(""))) {
	    		Log.w("ArcGIS", "Some property in CSVConfig object is missing! The CSV records will not be rendered!");
	    		throw new IllegalArgumentException("CSV Configuration parameter is mssing.");
	    	}
			
			// A relative URI such as data.csv has no scheme, so the equals call below throws and
			// the generic catch reports an init failure.
			URI uri = new URI(this.config.url);
			String uriScheme = uri.getScheme();
			// Scheme checks are case-sensitive, and File(URI) throws for a URI that is not an
			// absolute hierarchical file URI.
			if (uriScheme.equals("file")) {
				csvFile = new File(uri);
				localFile = true;
			} else if (uriScheme.equals("http") || uriScheme.equals("https")) {
				downloadCsv(this.config.url);
				localFile = false;
			} else {
				throw new UnsupportedOperationException("The CSV file scheme "
						+ uriScheme + " is not supported!");
			}

		} catch (InterruptedException e) {
			// Cancellation is only logged; the status is left as it was.
			Log.i("ArcGIS", "The operation is cancelled.");
		} catch (Exception e) {
			Log.e("ArcGIS",
					"Failed to initialize the CSV Layer.", e);
			// Security failures keep their own code as the status; every other failure becomes the
			// generic feature-layer init failure.
			if (e instanceof EsriSecurityException) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(((EsriSecurityException) e)
						.getCode()));
			} else {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_FEATURE_LAYER));
			}
		}

		super.initLayer();
	}

	@Override
	protected final void initialUpdate() {
		// The superclass update runs first, then the load is queued so that parsing runs on the
		// pool rather than the caller's thread.
		super.initialUpdate();
		// load features from the csv file/url
		getPoolExecutor().submit(new CsvLoadTask(this));
	}

	/**
	 * A null url does nothing; otherwise csvFile is assigned a new temp file with prefix csv
	 * before the request is made, and the response body is streamed into it.
	 */
	private void downloadCsv(String url) throws Exception {
		InputStream input = null;
		FileOutputStream fos = null;
		if (null != url) {
			try {
				csvFile = File.createTempFile("csv", null);

				fos = new FileOutputStream(csvFile);

				input = TokenHttpHandler.executeGet(url,
						new ArrayList(), null).getEntity().getContent();

				byte[] buffer = new byte[4096];
				int len;
				// read returns -1 at end of stream; a zero-length read writes nothing and loops
				// again.
				while ((len = input.read(buffer)) >= 0) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} finally {
				// The two streams are closed separately, so a failed input close does not skip the
				// output close; close errors are only logged.
				if (input != null)
					try {
						input.close();
					} catch (IOException e) {
						Log.w("ArcGIS",
								"Failed to close input stream", e);
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						Log.w("ArcGIS",
								"Failed to close output stream", e);
					}
			}
		}

	}

	/**
	 * With a positive callback.batchSize, each full batch is sent as it fills and the remainder is
	 * sent once at the end; otherwise everything goes in that final call. Without a callback the
	 * results are dropped. Errors inside the read loop are logged, not thrown.
	 */
	public static void parseFile(File csvFile, Field[] fields, String latitudeField,
			String longitudeField, String delimiter, CSVParseCallback callback, boolean cleanup) {
		if (!delimiter.equals("\t"))
			delimiter = delimiter.trim(); // avoid trimming the tab character.
		delimiter = Pattern.quote(delimiter); // "|" or "." is a plain character, not regex syntax

		// Each match is one field, tried in order: a quoted value followed by the delimiter (group
		// 1), a quoted value at line end (group 2), or an unquoted run after the delimiter or line
		// start (group 3).
		String regex = "(?:\\s*\")(.*?)(?:\"" + delimiter + ")|(?:\\s*\")(.*?)(?:\"$)|(?<=" + delimiter + "|^)(?:\\s*)([^" + delimiter + "]*)(?:" + delimiter + "|$)";

		BufferedReader reader = null;
		List<Map<String, Object>> collectedAttributes = new ArrayList<Map<String, Object>>();
		List<Point> collectedPoints = new ArrayList<Point>();

		// -1 means no batching.
		int batchSize = -1;
		if(callback != null){
			if(callback.batchSize > 0) {
				batchSize = callback.batchSize;
			}
		}
		try {
			FileInputStream input = new FileInputStream(csvFile);
			
			int numField = 0;
			int quoteCount = 0; // number of quotes read so far in the current record
			String[] fieldNames = null;
			boolean isFirst = true;

			// Lines are appended with no separator, so the line break inside a quoted value is not
			// kept.
			StringBuilder lineUnFinish = new StringBuilder();
			Pattern pat = Pattern.compile(regex); // precompile the regexp
			reader = new BufferedReader(new InputStreamReader(input), 8 * 1024);
			String line = null;

			while ((line = reader.readLine()) != null) {
				// append the line to any unfinished record from before
				lineUnFinish.append(line);
				//find number of quotes in line
				int index = 0;
				// A doubled quote adds two, so parity changes only at an opening or closing quote;
				// "x""y" has four quotes and counts as complete.
				while ( (index = line.indexOf('"',index)) >= 0) {
					index++;
					quoteCount++; }
				//if quoteCount is odd: not a quote pair at the end of the line
				//-> unfinished line -> continue to next
				if ((quoteCount % 2) == 1) { continue; }
				//reset quoteCount for next line
				quoteCount = 0;
				//the record is complete, start a new one
				line = lineUnFinish.toString();
				lineUnFinish = new StringBuilder();

				// Blank records are skipped, so blank lines before the header do not become field
				// names.
				if (line == null || line.trim().equals(""))
					continue;

				if (isFirst) {
					fieldNames = splitLine(line, pat);
					numField = fieldNames.length;

					isFirst = false;
					continue;
				}

				if (fieldNames == null || numField <= 0)
					continue;
				
				String[] properties = splitLine(line, pat);
				
				// Records whose field count differs from the header's are dropped.
				if (properties.length != numField) {
					Log.w("ArcGIS",
							"The record in CSV file has incorrect number of fields");
					continue;
				}

				Map<String, Object> attributes = new HashMap<String, Object>();

				// NaN marks a coordinate not found yet; a record missing either coordinate is
				// dropped below.
				double latitude = Double.NaN;
				double longitude = Double.NaN;
				for (int i = 0; i < numField; i++) {
					String value = properties[i];
					String name = fieldNames[i];
					try {
						// Values are converted using the layer's field definitions; a null result
						// leaves the attribute out.
						Object val = GraphicUtil.parseFieldValue(value, name, fields);

						if (val != null) {
							try {
								// A coordinate that is not a Double throws ClassCastException,
								// which stops reading this record's remaining fields; the record
								// is still kept if both coordinates were already set.
								if (name.equals(latitudeField))
									latitude = (Double) val;
								else if (name.equals(longitudeField))
									longitude = (Double) val;

								attributes.put(name, val);
							} catch (ClassCastException castException) {
								Log.w("ArcGIS",
										"Failed to parse latiude/longitude of one CSV record",
										castException);
								break;
							}
						}
					} catch (NumberFormatException e1) {
						// A value that fails to parse is skipped, and the rest of the record is
						// still read.
						Log.w("ArcGIS",
								"Failed to parse the property of one CSV record",
								e1);
					}
				}

				if (Double.isNaN(latitude) || Double.isNaN(longitude))
					continue;

				// Point takes x then y, so longitude comes first.
				collectedPoints.add(new Point(longitude, latitude));
				collectedAttributes.add(attributes);

				if(callback != null){
					// New lists replace the sent ones rather than clearing them, so the callback
					// may keep the lists it received.
					if(batchSize > 0 &&
							collectedAttributes.size() == batchSize) {
						callback.onBatchParsed(collectedPoints, collectedAttributes);
						collectedPoints = new ArrayList<Point>();
						collectedAttributes = new ArrayList<Map<String, Object>>();
					}
				}
			}
		} catch (Exception ex) {
			// Records collected before the error are still delivered below.
			Log.e("ArcGIS", "Failed to parse the CSV file", ex);
		}
		finally {
			if (reader != null)
				try {
					reader.close();
					// The file is deleted only if a reader was opened and closed without error.
					if (cleanup) {
						// delete the locally generated file
						csvFile.delete();
					}
				} catch (IOException e) {
					Log.w("ArcGIS",
							"Failed to close the input stream!");
				}
		}
		// Runs even when the last batch was just sent or nothing parsed, in which case the lists
		// are empty.
		if(callback != null)
			callback.onBatchParsed(collectedPoints, collectedAttributes);
	}

	/**
	 * Splits one record of the CSV file into its field values. Two
	 * consecutive quotes inside a value are turned into one quote.
	 * 
	 * @param line
	 *            Record line in the CSV file
	 * @param pat
	 *            compiled pattern matching one field
	 * @return the field values of the record
	 */
	private static String[] splitLine(String line, Pattern pat) {
		
		Matcher mat = pat.matcher(line);

		List<String> properties = new ArrayList<String>();
		String value;
		// With delimiter ',' the line a,"b,c" gives a from group 3, then b,c from group 2, while
		// a,,b gives a, an empty string and b.
		while (mat.find()) {
			if (mat.group(1) != null)
				value = mat.group(1);
			else if (mat.group(3) != null)
				value = mat.group(3);
			else
				value = mat.group(2);

			if (value.contains("\"\""))
				value = value.replace("\"\"", "\"");
			properties.add(value);
		}
		return properties.toArray(new String[1]);
	}
}
