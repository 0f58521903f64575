/*
 * Checked exception for unsupported features that carries a numeric code. The constructor taking
 * only a code derives its message from getMSG, and getDescription returns that message.
 */
package com.esri.core.io;

public class EsriUnsupportedException extends Exception implements EsriErrorCode
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shares the value -10001 with AUTHENTICATION_FAILED, so the code alone does not identify the
	 * exception type.
	 */
	public final static int SPATIAL_REFERENCE_NOT_SUPPORTED = -10001;
    
    /**
     * Left at -1 by the constructor that takes only a cause.
     */
    private int code = -1;
    
    public EsriUnsupportedException (int code){
    	super(getMSG(code));
    	this.code = code;
    }
    
    public EsriUnsupportedException (int code, String msg){
    	super(msg);
    	this.code = code;
    }
    
    public EsriUnsupportedException (int code, String msg, Throwable th){
    	super(msg, th);
    	this.code = code;
    }
    
    public EsriUnsupportedException (Throwable th){
    	super(th);
    }
    
    public int getCode(){
    	return code;
    }
    
    /**
     * Only SPATIAL_REFERENCE_NOT_SUPPORTED has specific text; every other code, including -1,
     * yields "Undefined error".
     */
    public static String getMSG(int error){
    	String ret = null;    	
        switch (error)
        {
        case SPATIAL_REFERENCE_NOT_SUPPORTED:
            ret = "The spatial reference is not supported.";
            break;        
        default:
        	ret = "Undefined error";
        }
        return ret;
    }
    
    @Override
	public String getDescription(){
    	return getMessage();
    }
}
