/*
 * Sends requests to REST services through one shared, thread-safe Apache HttpClient, adding the
 * token, referer and HTTP credentials taken from a Credentials object. fetchStream adds the token,
 * picks GET or POST by estimated request length, checks the status and maps SSL and unauthorized
 * failures to EsriSecurityException. generateToken finds the token service (from the credentials,
 * from the server's rest/info answer, or a "/tokens" default), requests a token and writes it,
 * with its expiry, back into the credentials. The proxy, SSL and HTTP-credential setters all
 * change the static client, so they affect every later request in the process.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.internal.util.PlatformInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.PortalCredentials;
import unnamed.LenientRedirectHandler;
import unnamed.RequestHeaderInterceptor;
import unnamed.LenientCookieSpecFactory;
import unnamed.ResponseHeaderInterceptor;
import unnamed.HostRoutePlanner;

public abstract class TokenHttpHandler implements Serializable {
  private static final long serialVersionUID=1L;
  private static String CLIENT_NAME="ArcGIS_AndroidSDK";
  public static final String ENCODING_UTF8="UTF-8";
  public static final int SOCKET_BUFFER_SIZE=8192;
  /**
   * Both timeouts are milliseconds as HttpConnectionParams reads them: 1200000 ms is 20 minutes.
   */
  public static final int CONNECTION_TIMEOUT=1200000;
  public static final int SO_TIMEOUT=1200000;
  public static final String USER_AGENT=PlatformInfo.version;
  protected static final ClientConnectionManager connectionManager;
  protected static final DefaultHttpClient httpClient;
  
  static {
    final HttpParams params=new BasicHttpParams();
    HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params,ENCODING_UTF8);
    
    // With stale checking off, a pooled connection the server has closed fails when used instead
    // of being probed first.
    HttpConnectionParams.setStaleCheckingEnabled(params,false);
    HttpConnectionParams.setConnectionTimeout(params,CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params,SO_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(params,SOCKET_BUFFER_SIZE);
    // Redirects are not followed client-wide, so checkResponse sees 301/302 and turns them into
    // errors. executeGet re-enables redirects for its own request.
    HttpClientParams.setRedirecting(params,false);
    HttpProtocolParams.setUserAgent(params, USER_AGENT);
    
    final SchemeRegistry schemeRegistry=new SchemeRegistry();
    schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
    schemeRegistry.register(new Scheme("https",443,CertificateTrust.socketFactory));
    
    // The thread-safe manager lets every thread share the single client and its connection pool.
    connectionManager=new ThreadSafeClientConnManager(params,schemeRegistry);
    
    httpClient=new DefaultHttpClient(connectionManager,params);
    httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(),ProxySelector.getDefault()));
    httpClient.setRedirectHandler(new LenientRedirectHandler());
    httpClient.addRequestInterceptor(new RequestHeaderInterceptor());
    // The "lenient" spec is registered under that name so the cookie policy set next can resolve
    // it.
    httpClient.getCookieSpecs().register("lenient",new LenientCookieSpecFactory());
    HttpClientParams.setCookiePolicy(httpClient.getParams(),"lenient");
    httpClient.addResponseInterceptor(new ResponseHeaderInterceptor());
  }
  
  public static final InputStream fetchStream(final String url0,final Map<String,String> params,final Credentials auth) throws IOException,Exception {
    try {
      final String url=TokenHttpHandler.appendToken(url0,auth);
      
      HttpUriRequest req;
      {
        final List<NameValuePair> argsList=new ArrayList<NameValuePair>();
        final String token=TokenHttpHandler.getToken(auth);
        Map<String,String> params2=params;
        // A non-null token is added as a "token" parameter. It is written into the caller's map
        // when one is given, otherwise into a new map.
        if (token!=null) {
          if (params2==null) {
            params2=new HashMap<String,String>();
          }
          params2.put("token",token);
        }
        // canUseGet also fills argsList, which both builders read. With no parameters the list
        // stays empty and a GET with no query is sent.
        if (TokenHttpHandler.canUseGet(url,params2,argsList)) {
          req=TokenHttpHandler.buildGet(url,argsList,TokenHttpHandler.getReferer(auth));
        } else {
          req=TokenHttpHandler.buildPost(url,argsList,TokenHttpHandler.getReferer(auth));
        }
      }
      
      final HttpResponse res=TokenHttpHandler.httpClient.execute(req);
      // On success the caller gets the entity's content stream and has to close it so the pooled
      // connection is released.
      TokenHttpHandler.checkResponse(res);
      return res.getEntity().getContent();
    } catch (final SSLException e) {
      throw new EsriSecurityException(EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,"Untrusted server certificate from "+url0,e);
    } catch (final HttpResponseException e) {
      // Responses marked "Unauthorized", or service errors with code 401, become
      // AUTHENTICATION_FAILED. All other errors propagate unchanged.
      if (e.getMessage().contains("Unauthorized")) {
        throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Invalid or missing user credentials",e);
      }
      throw e;
    } catch (final EsriServiceException e) {
      if (e.getCode()==401 || e.getMessage().trim().contains("Unauthorized")) {
        throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Invalid or missing user credentials",e);
      }
      throw e;
    }
  }
  
  public static HttpResponse executeGet(final String url,final List<NameValuePair> attrs,final String referer) throws IOException {
    final HttpGet req=TokenHttpHandler.buildGet(url,attrs,referer);
    // This overrides the client-wide no-redirect setting for this request only.
    req.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,true);
    return TokenHttpHandler.httpClient.execute(req);
  }
  
  public static HttpGet buildGet(final String url,final List<NameValuePair> attrs,final String referer) {
    // An empty list gives the bare URL. Otherwise the pairs are URL-encoded as UTF-8 after a "?".
    final String query=attrs.isEmpty()?"":"?"+URLEncodedUtils.format(attrs,TokenHttpHandler.ENCODING_UTF8);
    final HttpGet getReq=new HttpGet(url+query);
    if (referer!=null) {
      getReq.addHeader("Referer",referer);
    }
    return getReq;
  }
  
  public static HttpPost buildPost(final String url,final List<NameValuePair> attrs,final String referer) throws UnsupportedEncodingException {
    final HttpPost postReq=new HttpPost(url);
    postReq.setEntity(new UrlEncodedFormEntity(attrs,TokenHttpHandler.ENCODING_UTF8));
    if (referer!=null) {
      postReq.addHeader("Referer",referer);
    }
    return postReq;
  }
  
  public static final boolean canUseGet(final String url,final Map<String,String> data,final List<NameValuePair> pairs) {
    boolean useGet=false;
    if (data==null || data.isEmpty()) {
      useGet=true;
    } else {
      // The estimate is the URL length plus each pair's name, value and 2 separator characters.
      // Example: a 100-character URL and a 200-character token give 100+5+200+2=307, under 2000,
      // so GET is used. Pairs with a null or empty name or a null value are neither counted nor
      // added, and pairs is filled only in this branch.
      int len=url.length();
      for (final Map.Entry<String,String> datum : data.entrySet()) {
        final String name=datum.getKey();
        final String value=datum.getValue();
        final boolean ignorable=name==null || name.length()<=0;
        if (!ignorable && value!=null) {
          len+=name.length()+value.length()+2;
          pairs.add(new BasicNameValuePair(name,value));
        }
      }
      useGet=len<2000;
    }
    return useGet;
  }
  
  // Registers an HTTPS scheme that uses the given trust store
  public static void setTrustStore(final KeyStore trustStore) throws EsriSecurityException {
    TokenHttpHandler.configureSsl(null,null,trustStore);
  }
  
  // Registers an HTTPS scheme built from the given key store, its password and trust store
  public static void configureSsl(final KeyStore keyStore,final String password,final KeyStore trustStore) throws EsriSecurityException {
    try {
      final SSLSocketFactory sslsf=new SSLSocketFactory(keyStore,password,trustStore);
      // Registering "https" replaces the scheme set in the static block for all later connections
      // of the shared client. Any failure while building the factory is wrapped in
      // EsriSecurityException.
      TokenHttpHandler.httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https",sslsf,443));
    } catch (final Exception e) {
      throw new EsriSecurityException(e);
    }
  }
  
  static final boolean checkErrorResponse(final String res,final JsonParser jp,final String baseURL,final EsriSecurityException[] outExc,final int tries,final Credentials authMgr) throws Exception {
    // Only the first 15 characters are searched for "\"error\"", so a shorter response is never
    // treated as an error. On the first try with a known service URL, a new token is generated and
    // true tells the caller to retry. Otherwise the matching security exception goes into
    // outExc[0] and false is returned, and any other service error is thrown.
    if (res.length()>14 && res.substring(0,15).indexOf("\"error\"")>=0) {
      final EsriServiceException exc=EsriServiceException.fromJson(jp);
      if (exc.getMessage().trim().contains("Unauthorized access") || exc.getCode()==401 || exc.getCode()==499 || exc.getCode()==403) {
        if ((authMgr!=null?authMgr.serviceUrl:null)!=null && tries==1) {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
          }
          TokenHttpHandler.generateToken(authMgr);
          return true;
        }
        outExc[0]=new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Unauthorized access to a secure service - "+baseURL);
      } else if (exc.getMessage().trim().contains("Invalid token") || exc.getCode()==498) {
        if ((authMgr!=null?authMgr.getTokenServiceUrl():null)!=null && tries==1) {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          TokenHttpHandler.generateToken(authMgr);
          return true;
        }
        outExc[0]=new EsriSecurityException(EsriSecurityException.TOKEN_INVALID,"Invalid token used to access a secure service - "+baseURL);
      } else {
        throw exc;
      }
    }
    return false;
  }
  
  public static final void checkResponse(final HttpResponse res) throws EsriServiceException {
    final StatusLine status=res.getStatusLine();
    // A status of 400 or more, or a response without a body, is an error. The body is consumed
    // first so the pooled connection can be reused.
    if (status.getStatusCode()>=400 || res.getEntity()==null) {
      EntityUtils.consumeQuietly(res.getEntity());
      throw new EsriServiceException(status.getStatusCode(),status.getReasonPhrase());
    }
    if (status.getStatusCode()==302 || status.getStatusCode()==301) {
      // redirects are reported as errors carrying the target without its query
      String reason=status.getReasonPhrase();
      if (!reason.contains("?")) {
        final Header locationHeader=res.getFirstHeader("Location");
        if (locationHeader!=null) {
          reason=locationHeader.getValue();
        }
      }
      if (reason.contains("?")) {
        reason=reason.substring(0,reason.indexOf("?"));
      }
      EntityUtils.consumeQuietly(res.getEntity());
      throw new EsriServiceException(status.getStatusCode(),reason);
    }
  }
  
  public static void setProxy(final String hostname,final int port) {
    TokenHttpHandler.setProxyWithScheme(hostname,port,"http");
  }
  
  public static void setProxyWithScheme(final String hostname,final int port,final String scheme) {
    final HttpHost proxy=new HttpHost(hostname,port,scheme);
    // A fixed-proxy route planner replaces the ProxySelector-based one for every later request.
    TokenHttpHandler.httpClient.setRoutePlanner(new HostRoutePlanner(proxy));
  }
  
  public static String generateToken(final Credentials authMgr) throws EsriSecurityException {
    URL tokenServiceURL=null;
    final String secureServiceURL;
    final UserCredentials userCred;
    userCred=authMgr.credentials;
    secureServiceURL=authMgr.serviceUrl;
    try {
      // A token service URL already held by the credentials skips the discovery below.
      if (authMgr.getTokenServiceUrl()!=null) {
        tokenServiceURL=new URL(authMgr.getTokenServiceUrl());
      }
      String tokenServiceURLString=null;
      if (tokenServiceURL==null) {
        String svcInfo=null;
        final String infoURLString=secureServiceURL.substring(0,secureServiceURL.lastIndexOf("rest/")+5)+"info";
        final List<NameValuePair> infoArgs=new ArrayList<NameValuePair>();
        final Map<String,String> infoParams=new HashMap<String,String>();
        infoParams.put("f","json");
        // Here canUseGet only fills infoArgs with f=json; its GET-or-POST answer is ignored.
        TokenHttpHandler.canUseGet(secureServiceURL,infoParams,infoArgs);
        try {
          svcInfo=TokenHttpHandler.httpClient.execute(TokenHttpHandler.buildGet(infoURLString,infoArgs,TokenHttpHandler.getReferer(authMgr)),new BasicResponseHandler());
        } catch (final Exception e2) {
          System.err.println("Server does not support the info operation "+infoURLString);
        }
        if (svcInfo==null || (svcInfo.length()>14 && svcInfo.substring(0,15).indexOf("\"error\"")>=0)) {
          tokenServiceURLString=secureServiceURL.substring(0,secureServiceURL.lastIndexOf(TokenHttpHandler.findRestPath(secureServiceURL)))+"/tokens";
        } else {
          JsonParser jp;
          try {
            jp=JsonSupport.createParser(svcInfo);
            jp.nextToken();
            if (jp.getCurrentToken()==JsonToken.START_OBJECT) {
              // Only authInfo.tokenServicesUrl is read, and every other member is skipped whole
              // with skipChildren.
              while (jp.nextToken()!=JsonToken.END_OBJECT) {
                final String key=jp.getCurrentName();
                jp.nextToken();
                if (key.equals("authInfo")) {
                  if (jp.getCurrentToken()==JsonToken.START_OBJECT) {
                    while (jp.nextToken()!=JsonToken.END_OBJECT) {
                      final String key2=jp.getCurrentName();
                      jp.nextToken();
                      if (key2.equals("tokenServicesUrl")) {
                        tokenServiceURLString=jp.getText();
                      } else {
                        jp.skipChildren();
                      }
                    }
                  }
                } else {
                  jp.skipChildren();
                }
              }
            }
          } catch (final JsonParseException e) {
            tokenServiceURLString=secureServiceURL.substring(0,secureServiceURL.lastIndexOf(TokenHttpHandler.findRestPath(secureServiceURL)))+"/tokens";
          }
        }
        tokenServiceURL=new URL(tokenServiceURLString);
        // The found URL is saved in the credentials so later calls skip discovery.
        authMgr.setTokenServiceUrl(tokenServiceURL.toExternalForm());
      }
      
      String tokenString=null;
      boolean generateOnClient=true;
      boolean requestExpiration=false;
      boolean portalTokenResponse=false;
      PortalCredentials portalCred=null;
      if (userCred!=null && userCred instanceof PortalCredentials) {
        portalTokenResponse=true;
        portalCred=(PortalCredentials)userCred;
      }
      
      final List<NameValuePair> args=new ArrayList<NameValuePair>();
      final Map<String,String> params=new HashMap<String,String>();
      // portal-derived credentials send username and password only to arcgis.com portals
      if (portalTokenResponse==false || (portalTokenResponse==true && (portalCred!=null && portalCred.portal.getUrl().endsWith("arcgis.com")))) {
        params.put("username",userCred.getUserName());
        params.put("password",userCred.getPassword());
      }
      final String TOKEN_REFERER="ref."+TokenHttpHandler.CLIENT_NAME;
      params.put("clientid",TOKEN_REFERER);
      params.put("_servicesUrl","1");
      params.put("request","gettoken");
      
      // A token service ending in "generateToken" is forced to https and its reply is parsed as
      // JSON with an expiry. Other services' replies are taken as bare token text. For portal
      // credentials not on arcgis.com, the root or own token and the serverUrl are sent instead of
      // a username and password.
      if (tokenServiceURL.toExternalForm().endsWith("generateToken")) {
        if (portalTokenResponse==true && !portalCred.portal.getUrl().endsWith("arcgis.com")) {
          final UserCredentials rootC=portalCred.getRootCredentials();
          params.put("token",rootC==null?userCred.getToken():rootC.getToken());
          params.put("serverUrl",portalCred.getServerUrl());
        }
        params.put("referer",TokenHttpHandler.CLIENT_NAME);
        params.put("f","json");
        requestExpiration=true;
        tokenServiceURL=new URL(tokenServiceURL.toExternalForm().replace("http://","https://"));
      }
      TokenHttpHandler.canUseGet(tokenServiceURL.toExternalForm(),params,args);
      String jout=null;
      try {
        HttpUriRequest req;
        // Only the portal sharing endpoint gets a POST. Every other token service gets a GET, even
        // when canUseGet judged the request too long.
        if (tokenServiceURL.toExternalForm().endsWith("/sharing/rest/generateToken")) {
          req=TokenHttpHandler.buildPost(tokenServiceURL.toExternalForm(),args,TokenHttpHandler.getReferer(authMgr));
        } else {
          req=TokenHttpHandler.buildGet(tokenServiceURL.toExternalForm(),args,TokenHttpHandler.getReferer(authMgr));
        }
        jout=TokenHttpHandler.httpClient.execute(req,new BasicResponseHandler());
      } catch (final HttpResponseException ex) {
        // a token service found over http is tried once more over https, never the reverse
        if (tokenServiceURLString!=null && !tokenServiceURLString.startsWith("https")) {
          final URL tryURL=new URL(tokenServiceURLString.replace("http","https"));
          try {
            jout=TokenHttpHandler.httpClient.execute(TokenHttpHandler.buildGet(tryURL.toExternalForm(),args,TokenHttpHandler.getReferer(authMgr)),new BasicResponseHandler());
            authMgr.setTokenServiceUrl(tryURL.toExternalForm());
          } catch (final HttpResponseException exc) {
            throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Error while generating a token from "+tryURL,exc);
          }
        } else if (ex.getStatusCode()==404) {
          throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND,"Could not find a token service running on "+tokenServiceURL);
        } else if (ex.getStatusCode()==401) {
          throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Error while generating a token from "+tokenServiceURL,ex);
        }
      }
      jout=jout==null?null:jout.trim();
      long expTimestamp=0;
      // Example: {"token":"abc","expires":123,"ssl":true} sets the token "abc", expiry 123 and the
      // credentials' ssl flag. An "error" member makes portal credentials fall back to their root
      // token and expiry. For other credentials it throws, with details ["a","b"] joined as
      // "Message: m Details: a, b".
      if (requestExpiration) {
        String error="";
        final JsonParser jp2=JsonSupport.createParser(jout);
        if (JsonSupport.isObjectStart(jp2)) {
          while (jp2.nextToken()!=JsonToken.END_OBJECT) {
            final String key=jp2.getCurrentName();
            jp2.nextToken();
            if (key.equals("token")) {
              tokenString=jp2.getText();
            } else if (key.equals("ssl")) {
              authMgr.setSsl(jp2.getBooleanValue());
            } else if (key.equals("expires")) {
              expTimestamp=jp2.getLongValue();
            } else if (key.equals("error")) {
              if (portalTokenResponse) {
                final String rootToken=portalCred.getRootToken();
                if (rootToken!=null) {
                  jout=rootToken;
                  expTimestamp=portalCred.getTokenExpiry();
                } else {
                  generateOnClient=false;
                }
                jp2.nextToken();
              } else {
                String details=null;
                String message=null;
                while (jp2.nextToken()!=JsonToken.END_OBJECT) {
                  final String key2=jp2.getCurrentName();
                  jp2.nextToken();
                  if (key2.equals("message")) {
                    message=jp2.getText();
                  } else if (key2.equals("details")) {
                    details="";
                    while (jp2.nextToken()!=JsonToken.END_ARRAY) {
                      details+=jp2.getText()+", ";
                    }
                    if (details.endsWith(", ")) {
                      details=details.substring(0,details.lastIndexOf(", "));
                    }
                  }
                }
                error="Message: "+message+" Details: "+details;
                throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,error);
              }
            } else {
              jp2.skipChildren();
            }
          }
          // A JSON reply without a token, or a reply that is not an object, leaves the whole
          // trimmed text as the token.
          if (tokenString==null || "".equals(tokenString)) {
            tokenString=jout;
          }
        } else {
          tokenString=jout;
        }
      } else {
        tokenString=jout;
      }
      // A null token, or one containing a space such as an error text, is rejected. Portal
      // credentials then fall back to their root token. With no root token, the credentials are
      // left untouched and the rejected value is returned.
      if (tokenString==null || tokenString.contains(" ")) {
        if (portalTokenResponse) {
          final String rootToken=portalCred.getRootToken();
          if (rootToken!=null) {
            tokenString=rootToken;
            expTimestamp=portalCred.getTokenExpiry();
          } else {
            generateOnClient=false;
          }
        } else {
          throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,tokenString);
        }
      }
      if (generateOnClient) {
        // The token is written back here only, with the expiry read above (0 if none) and
        // CLIENT_NAME.
        userCred.setUserToken(tokenString,expTimestamp,TokenHttpHandler.CLIENT_NAME);
      }
      return tokenString;
    } catch (final Exception e) {
      // Every failure surfaces as EsriSecurityException: SSL problems as an untrusted certificate,
      // refused connections as a missing token service, and anything else as an authentication
      // failure.
      if (e instanceof EsriSecurityException) {
        throw (EsriSecurityException)e;
      }
      if (e instanceof SSLException) {
        throw new EsriSecurityException(EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,"Untrusted server certificate from "+tokenServiceURL,e);
      }
      if (e instanceof HttpHostConnectException) {
        throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND,"Could not find a token service running on "+tokenServiceURL);
      }
      throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,"Error while generating a token",e);
    }
  }
  
  // Returns the last "/...rest/" part of the URL, or "" when there is none
  private static final String findRestPath(final String url) {
    final Matcher m=Pattern.compile(".*(/.*?rest/)").matcher(url);
    String restRoot="";
    while (m.find()) {
      restRoot=m.group(1); // NOTE: Always one time iteration
    }
    return restRoot;
  }
  
  static final String getToken(final Credentials authMgr) throws EsriSecurityException {
    String tokenString=null;
    if (authMgr==null) {
      tokenString=null;
    } else {
      tokenString=authMgr.credentials.getToken();
      // An existing token is reused as is. One is generated only when none is held and the
      // authentication type is TOKEN. authMgr.credentials must not be null.
      if (tokenString==null && authMgr.credentials.verifyAuthenticationType()==UserCredentials.AuthenticationType.TOKEN) {
        tokenString=TokenHttpHandler.generateToken(authMgr);
        if (tokenString==null) {
          throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND);
        }
      }
    }
    return tokenString;
  }
  
  static final String getReferer(final Credentials authMgr) {
    return authMgr==null?null:authMgr.credentials.getReferer();
  }
  
  static final boolean isTokenAuth(final Credentials authMgr) {
    return authMgr!=null && authMgr.credentials.verifyAuthenticationType()==UserCredentials.AuthenticationType.TOKEN;
  }
  
  // Sets or clears the HTTP credentials for the host and port of the URL
  public static final void setHttpCredentials(final String url0,final UserCredentials cred) throws EsriSecurityException {
    URL url;
    try {
      url=new URL(url0);
    } catch (final MalformedURLException e) {
      throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED);
    }
    if (cred==null || (cred.verifyAuthenticationType()!=null && cred.verifyAuthenticationType()!=UserCredentials.AuthenticationType.HTTP)) {
      final AuthScope scope=new AuthScope(url.getHost(),url.getPort()!=-1?url.getPort():-1,AuthScope.ANY_REALM,AuthScope.ANY_SCHEME);
      if (httpClient.getCredentialsProvider().getCredentials(scope)!=null) {
        httpClient.getCredentialsProvider().setCredentials(scope,null);
      }
    } else {
      final AuthScope scope=new AuthScope(url.getHost(),url.getPort()!=-1?url.getPort():-1,AuthScope.ANY_REALM,AuthScope.ANY_SCHEME);
      httpClient.getCredentialsProvider().setCredentials(scope,new UsernamePasswordCredentials(cred.getUserName(),cred.getPassword()));
    }
  }
  
  static final String appendToken(final String url,final Credentials authMgr) {
    // Without credentials the URL is returned unchanged.
    return authMgr!=null?authMgr.resolveUrl(url):url;
  }
}
