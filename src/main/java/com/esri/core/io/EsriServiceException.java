/*
 * Unchecked exception for an error reported by a remote service, holding its own code and message
 * fields. fromJson fills these from a JSON error object, and getMessage returns the field rather
 * than the superclass text.
 */
package com.esri.core.io;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EsriServiceException extends RuntimeException{
    private static final long serialVersionUID = 1L;
    
    int code;
    String message;

    /**
     * Package-private and used by fromJson; code stays 0 and message null until the JSON fields
     * are read.
     */
    EsriServiceException(){
    }
    
    public EsriServiceException (String message){
    	super(message);
    	this.message = message;
    }
    
    public EsriServiceException (int code, String message){
    	super(message);
    	this.message = message;
    	this.code = code;
    }

    public int getCode(){
    	return code;
    }
    
    /**
     * Overrides the superclass so that values filled in by fromJson are reported, even though
     * super never received them.
     */
    public String getMessage(){
    	return message;
    }

    /**
     * Expects the parser to sit on START_OBJECT and returns null otherwise. Any parsing exception
     * is rethrown wrapped in a RuntimeException.
     */
    public static EsriServiceException fromJson(JsonParser jp){
         try {
             
             EsriServiceException result = null;
             if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                 result = new EsriServiceException();
                 while (jp.nextToken() != JsonToken.END_OBJECT) {
                     String name = jp.getCurrentName();
                     jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                     if ("code".equals(name)) 
                    	 result.code = jp.getIntValue();
                     else if ("message".equals(name))
                     	 result.message = jp.getText(); 
                     else if ("details".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
                    	 // Appends each details entry on its own line; for example, message
                    	 // "Failed" with details ["a","b"] becomes "Failed\na\nb\n". This relies
                    	 // on message appearing before details, since a later message field
                    	 // replaces the text.
                    	 result.message+="\n";
                         while (jp.nextToken() != JsonToken.END_ARRAY) {
                        	 result.message+=jp.getText()+"\n";
                         }
                     }
                     // the loop goes on into the "error" wrapper; other nested values are skipped
                     else if (!"error".equals(name))
                         jp.skipChildren();
                 }
             }
             
             return result;
             
         } catch (Exception e) {
             throw new RuntimeException (e);
         }
    }
}
