package com.esri.android.map;

/**
 * Configurations for constructing a CSVLayer
 */
public class CSVLayer$CSVConfig {
	/**
	 * The URL of the CSV file to which the CSVLayer refers. Can be local or http(s) based.
	 */
	public String url = null;
	
	/**
	 * The name of latitude field in the CSV file 
	 */
	public String latitudeField = null;
	
	/**
	 * The name of longitude field in the CSV file 
	 */
	public String longitudeField = null;
	
	/**
	 * The delimit used in the CSV file to separate columns
	 */
	public String columnDelimiter = null;
}
