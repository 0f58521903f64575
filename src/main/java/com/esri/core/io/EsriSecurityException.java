/*
 * Checked exception that carries a negative numeric code for security failures. The constructor
 * that takes only a code builds its message through getMSG, so getDescription returns that text.
 * The other constructors use the caller's message or the cause's message instead.
 */
package com.esri.core.io;

public class EsriSecurityException extends Exception implements EsriErrorCode {
	private static final long serialVersionUID = 1L;
	
	public final static int AUTHENTICATION_FAILED = -10001;    
    public final static int TOKEN_INVALID = -10002;
    public final static int TOKEN_SERVICE_NOT_FOUND = -10003;
    public final static int UNTRUSTED_SERVER_CERTIFICATE = -10004;
    
    /**
     * Stays -1 when only a cause is given, because that constructor never assigns it.
     */
    int code = -1;
    
    public EsriSecurityException (int code){
    	super(getMSG(code));
    	this.code = code;
    }
    
    public EsriSecurityException (int code, String msg){
    	super(msg);
    	this.code = code;
    }
    
    public EsriSecurityException (int code, String msg, Throwable th){
    	super(msg, th);
    	this.code = code;
    }
    
    public EsriSecurityException (Throwable th){
    	super(th);
    }
    
    public int getCode(){
    	return code;
    }
    
    /**
     * Turns one of the four constants into a message that embeds the code; for example, -10002
     * yields the invalid or expired token text. Any other value, including -1, falls through to
     * the default branch.
     */
    public static String getMSG(int error){
    	String ret = null;    	
        switch (error)
        {
        case AUTHENTICATION_FAILED:
            ret = "EsriSecurityException[code = " + error + " msg = User credentials were invalid. Please supply a valid username and password in order to access the secure service.";
            break;
        case TOKEN_INVALID:
            ret = "EsriSecurityException[code = " + error + " msg = User supplied a token that was invalid or the validity of the token has expired.";
            break;
        case TOKEN_SERVICE_NOT_FOUND:
            ret = "EsriSecurityException[code = " + error + " msg = Unable to find a token service to generate a security token. A valid token service URL must be specified.";
            break;
        case UNTRUSTED_SERVER_CERTIFICATE:
            ret = "EsriSecurityException[code = " + error + " msg = Untrusted server certificate.";
            break;            
        default:
        	ret = "EsriSecurityException[Undefined error";
        }
        return ret;
    }
    
    /**
     * Returns whatever message the superclass holds, whether supplied by the caller, built by
     * getMSG or taken from the cause.
     */
    public String getDescription(){
    	return getMessage();
    }
}
