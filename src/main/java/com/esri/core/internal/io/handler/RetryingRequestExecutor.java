package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * Executes requests with tokens attached, resending once with a fresh token when the server's
 * response shows the token was not accepted.
 */
public class RetryingRequestExecutor extends TokenHttpHandler {
	
	  private static final long serialVersionUID = 1L;

	  /**
	   * Invokes a GET or POST request without credentials to the resource and retrieves the
	   * response as byte array.
	   * 
	   * @param fullUrl the full resource URL (includes the REST endpoint).
	   * 
	   * @param params URL search parameters.
	   * 
	   * @return a data array.
	   */
	  public static byte[] fetchBytes(String fullUrl, Map<String, String> params) throws IOException {
	    // No credentials means no token is added and no token retry is made.
	    return fetchBytesWithCredentials(fullUrl, params, null);
	  }
	  
	  /**
	   * Invokes a GET or POST request, as decided by {@link TokenHttpHandler#canUseGet}, to the resource and retrieves the
	   * response as byte array.
	   * 
	   * @param fullUrl the full resource URL (includes the REST endpoint).
	   * 
	   * @param params URL search parameters.
	   * @param credentials the credential to use for authentication
	   * @return a data array.
	   */
	  public static byte[] fetchBytesWithCredentials(String fullUrl, Map<String, String> params, Credentials credentials) {
	    return fetchBytesWithListener(fullUrl, params, credentials, null);
	  }

	  /**
	   * Retrieve the response from a HTTP resource as a byte array.
	   * 
	   * If an image was requested but another content type was received and
	   * token authentication is used, a new token is generated and the request
	   * is sent once more.
	   * 
	   * @param fullUrl the concatenation of the REST endpoint and the request-parameters.
	   * 
	   * @param params the request-parameters as a String map. The map keys are
	   *        concatenated to the base <code>url</code> to form key=value
	   *        pairs.
	   * 
	   * @param credentials the credential to use for authentication
	   * 
	   * @param listener the listener to call when the HttpResponse is available or null
	   * 		
	   * @return the bytes of the response, or <code>null</code> if the listener
	   *         handled the response.
	   */
	  public static byte[] fetchBytesWithListener(String fullUrl, Map<String, String> params, Credentials credentials, ResponseListener listener) {
	    try {
	      HttpUriRequest request = null;

	      // Both requests, and any resend, use this token-bearing URL.
	      String actualUrl = appendToken(fullUrl, credentials);

	      HttpEntity entity = null;

	      try {
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        String token = getToken(credentials);
	        // The token is written into the caller's own map. A null map is replaced by a new one,
	        // so the token is still sent.
	        if (token != null){
	        	if (params == null)
	        		params = new HashMap<String, String>();
	        	params.put("token", token);
	        }
			// nvps starts empty and canUseGet fills it. That is why the resend below builds a
			// fresh list instead of reusing this one.
			if (TokenHttpHandler.canUseGet(actualUrl, params, nvps)) {
				request = TokenHttpHandler.buildGet(actualUrl, nvps, getReferer(credentials));
			} else {
				request = TokenHttpHandler.buildPost(actualUrl, nvps, getReferer(credentials));
			}

	    	// Set on every request, including resends, so the client follows redirects itself.
	    	request.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,
	    			Boolean.TRUE);

	        HttpResponse response = httpClient.execute(request);
	        checkResponse(response);
	        entity = response.getEntity();
	        

	        // check for image content type 
	        if (params != null && 
	        		params.containsKey("f") && 
	        		params.get("f").equals("image") && 
	        		entity.getContentType() != null &&
	        		!entity.getContentType().getValue().equals("")&& 
	        		!entity.getContentType().getValue().startsWith("image")) {
	        	
	        	// Only a token can be renewed. Without token auth, the text reply is reported at
	        	// once as an error.
	        	if(isTokenAuth(credentials)){ // retry
	        		// The first response is dropped before the token is renewed. Aborting releases
	        		// its connection, so its entity is not consumed in the finally block.
	        		request.abort();
	        		request = null;
	        		entity = null;
	        		
	        	// check if we were aborted by the calling thread
	            if (Thread.currentThread().isInterrupted()) {
	                throw new InterruptedIOException();
	            }
	        	
	        	generateToken(credentials);
	        	
	        	params.put("token", getToken(credentials));
	        	
	        	
	        	List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();


	        	if (canUseGet(actualUrl, params, nvps2))
	        	{
	        		request = buildGet(actualUrl, nvps2, getReferer(credentials));
	        	}
	        	else
	        	{
	        		request = buildPost(actualUrl, nvps2, getReferer(credentials));
	        	}

	              HttpResponse response2 = httpClient.execute(request);
	              checkResponse(response2);
	              HttpEntity entity2 = response2.getEntity();
	              // The resend also accepts an empty content type, but a missing one fails. A
	              // second text reply is reported as an error, so there is at most one resend.
	              if (params != null && 
	              		params.containsKey("f") && 
	              		params.get("f").equals("image") && 
	              		entity2.getContentType() != null &&
	              		(entity2.getContentType().getValue().equals("") || 
	              				entity2.getContentType().getValue().startsWith("image"))) 
	              {
	            	  // After this, the finally block consumes the second entity.
	            	  entity = entity2;
	            	  if (listener != null && listener.onResponseInterception(response2)) {
	            		  return null;
	            	  }
	            	  return EntityUtils.toByteArray(entity);
	              } else {
	            	  throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
	              }

	        		
	        	} else {
	        		throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
	        	}
	        }

	        // When the listener handles the response, null is returned. The entity is still
	        // consumed afterwards in the finally block.
	        if (listener == null || !listener.onResponseInterception(response)) {
	        	return EntityUtils.toByteArray(entity);
	        } else {
	        	return null;
	        }
	      } catch (Exception ex){
	    	  // Aborting releases the connection on any failure, including the errors raised
	    	  // above.
	    	  if (request != null) {
	    		  request.abort();
	    		  entity = null;
	    	  }
	    	  
	    	// fix exception
	  		if(ex instanceof HttpResponseException){

	  			// Unauthorized responses, whether signalled by message text or by a 401 code,
	  			// become EsriSecurityException with code -10001.
	  			if(ex.getMessage().contains("Unauthorized")){
					throw new EsriSecurityException(
				              EsriSecurityException.AUTHENTICATION_FAILED,
				              "Invalid or missing user credentials", ex);
						
	  			} else{
	  				throw ex;
	  			}

	  		} else if (ex instanceof EsriServiceException) {
	  			
	    		  if(ex.getMessage().trim().contains("Unauthorized") ||
	    				  
	    				  ((EsriServiceException) ex).getCode()==401 	 ){
	    				throw new EsriSecurityException(
	  				              EsriSecurityException.AUTHENTICATION_FAILED,
	  				              "Invalid or missing user credentials", ex);
	    		  } else if( ((EsriServiceException) ex).getCode()==302 ||
	    				  	 ((EsriServiceException) ex).getCode()==301  ){
	    			  
	    			  // the message holds the redirect target
	    			  String location = ex.getMessage();
	    			  int index  = location.indexOf(':');
	    			  URI newurl = new URI( location.substring(0, index), location.substring(index+1), null);
	    			  // The redirect is followed with the same params, which may already hold the
	    			  // token.
	    			  return fetchBytesWithCredentials(newurl.toString(), params, credentials);
	    			  
	    		  } else {
	    			  throw ex;
	    		  }
	    	  } else {
	  			throw ex;
	  		}
	      } finally {
	        if (entity != null) {
	          // This runs on every exit, including returns, so the entity's content is consumed
	          // unless its request was aborted.
	          entity.consumeContent();
	        }
	      }
	    } catch (Throwable t) {
	      // Checked exceptions reach the caller unwrapped, even though none are declared.
	      throw RetryingRequestExecutor.<RuntimeException>sneakyThrow(t);
	    }
	  }
	  
	  /**
	   * Returns a stream the caller owns. No finally block here consumes the entity.
	   */
	  public static InputStream fetchStreamRetry(String url ,Map<String, String> params, Credentials credentials){

		  // check for json errors with content type = text and recursively retry
		  return fetchStreamRetry(url, params, 1, credentials);
			
	  }
	  
	  /**
	   * retry starts at 1 and grows by one on each resend triggered by checkErrorResponse.
	   */
	  private static InputStream fetchStreamRetry(String url , Map<String, String> params, int retry, Credentials credentials) {
		try {

		  HttpUriRequest request = null;
		  HttpUriRequest request2 = null;
		  String actualUrl = appendToken(url, credentials);

		  HttpEntity  entity2= null; 
		  
		  
	      try {
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        String token = getToken(credentials);
	        if (token != null){
	        	if (params == null)
	        		params = new HashMap<String, String>();
	        	params.put("token", token);
	        }
			if (TokenHttpHandler.canUseGet(actualUrl, params, nvps)) {
				request = TokenHttpHandler.buildGet(actualUrl, nvps, getReferer(credentials));
			} else {
				request = TokenHttpHandler.buildPost(actualUrl, nvps, getReferer(credentials));
			}
	        request.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,
	    			Boolean.TRUE);

	        HttpResponse response = httpClient.execute(request);
	        checkResponse(response);
	        HttpEntity entity = response.getEntity();
	        // The content is opened before the checks below. It is either returned as is or read
	        // fully in the json branch.
	        InputStream is = entity.getContent();

	        // check for image content type 
	        if (params != null && 
	        		params.containsKey("f") && 
	        		params.get("f").equals("image") && 
	        		entity.getContentType() != null &&
	        		!entity.getContentType().getValue().equals("")&& 
	        		!entity.getContentType().getValue().startsWith("image")) {
	        	
	        	if(isTokenAuth(credentials)){ // retry
	        		request.abort();
	        		request = null;
	        		
	        		// check if we were aborted by the calling thread
	        		if (Thread.currentThread().isInterrupted()) {
	        			throw new InterruptedIOException();
	        		}
	        	
	        		generateToken(credentials);

	        		params.put("token", getToken(credentials));


	        		List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();


	        		if (canUseGet(actualUrl, params, nvps2))
	        		{
	        			request2 = buildGet(actualUrl, nvps2, getReferer(credentials));
	        		}
	        		else
	        		{
	        			request2 = buildPost(actualUrl, nvps2, getReferer(credentials));
	        		}

	        		HttpResponse response2 = httpClient.execute(request2);
	        		checkResponse(response2);
	        		entity2 = response2.getEntity();
	        		if (params != null && 
	        				params.containsKey("f") && 
	        				params.get("f").equals("image") && 
	        				entity2.getContentType() != null &&
	        				(entity2.getContentType().getValue().equals("") || 
	        						entity2.getContentType().getValue().startsWith("image"))) 
	        		{
	        			return entity2.getContent();

	        		}
	        		
						throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
							        		
	        	} else {
	        		throw new EsriServiceException("Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
	        	}
	        }
	        
	        if(params != null && 
	        		params.containsKey("f") && 
	        		params.get("f").equals("json") && 
	        		entity.getContentType() != null &&
	        		(entity.getContentType().getValue()).startsWith("text")) {
	        	
	        	// The whole body is buffered so it can be parsed for an error and still be
	        	// returned from the start as is2.
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	
	        	int i = 0; 
	        	while((i = is.read()) != -1){
	        		baos.write(i);
	        	}
	        	baos.flush();
	        	
	        	byte[] bytes = baos.toByteArray(); 
	        	String body = new String(bytes);
	        	InputStream is2 = new ByteArrayInputStream(bytes);
	        	
	        	JsonParser jp;
				try {
					jp = JsonSupport.jsonFactory.createJsonParser(new ByteArrayInputStream(bytes));
		        	jp.nextToken();
		        	
		        	EsriSecurityException[] errorOut = new EsriSecurityException[1];
	        		// A true result means a resend should succeed. A false result with errorOut
	        		// set means an error is thrown. Otherwise the buffered body is returned.
	        		boolean retryWorked = checkErrorResponse( body , jp, actualUrl, errorOut, retry, credentials);
	        		if(!retryWorked){
	        		    if(errorOut[0] != null){
	        		      throw errorOut[0];
	        		    }
	        		    return is2;
	        		}
	        		else{
	        			// send the request again
	        			request.abort();
	        			// The resend passes actualUrl, which already went through appendToken.
	        			return fetchStreamRetry(actualUrl,params,retry+1,credentials);
	        		} 
	        		
				} catch (JsonParseException e) {
					// it was not json
					return is2;
				}
	        	
	        	
	        }
	        else {
	        	return is;
	        }
	        
	      } catch (Exception ex){
	    	  if (request != null) {
	    		  request.abort();
	    	  }
	    	  // request2 exists only after a token resend. Both requests are aborted so neither
	    	  // connection stays held.
	    	  if (request2 != null) {
	    		  request2.abort();
	    	  }
	    	  // fix exception
	  		if(ex instanceof HttpResponseException){

	  			if(ex.getMessage().contains("Unauthorized")){
					throw new EsriSecurityException(
				              EsriSecurityException.AUTHENTICATION_FAILED,
				              "Invalid or missing user credentials", ex);
						
	  			} else{
	  				throw ex;
	  			}

	  		} else if (ex instanceof EsriServiceException) {
	  			
	    		  // This is the same unauthorized mapping as in fetchBytesWithListener. Here, 301
	    		  // and 302 codes are not followed.
	    		  if(ex.getMessage().trim().contains("Unauthorized") ||
	    				  
	    				  ((EsriServiceException) ex).getCode()==401 	 ){
	    				throw new EsriSecurityException(
	  				              EsriSecurityException.AUTHENTICATION_FAILED,
	  				              "Invalid or missing user credentials", ex);
	    		  } else {
	    			  throw ex;
	    		  }
	    	  }
	    	  else {
	  			throw ex;
	  		}
	      }
		} catch (Throwable t) {
		  throw RetryingRequestExecutor.<RuntimeException>sneakyThrow(t);
		}
		}

	  // rethrows checked exceptions without declaring them
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    // The unchecked cast is erased at runtime, so the original throwable is thrown as is. The
	    // RuntimeException return type only lets callers write "throw".
	    throw (T) thrown;
	  }

}
