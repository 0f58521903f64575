package com.esri.core.io;

import com.esri.core.internal.io.handler.TokenHttpHandler;

import java.io.Serializable;
import java.security.KeyStore;

/**
 * Holds a user name and password, or a token with referer, plus a token service URL and an SSL
 * flag. The trust store is static and shared by all instances. Every instance setter except
 * setAuthenticationType resets authenticationType to null, so verifyAuthenticationType computes it
 * again.
 */
public class UserCredentials
implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum AuthenticationType {
    NONE, TOKEN, HTTP
  }

  private String userName = null;
  private String password = null;
  private boolean sslRequired;

  private String token = null;
  private String tokenServiceUrl = null;
  private String referer = null;
  private long tokenExpiry;
  private AuthenticationType authenticationType = null;

  /**
   * The constructor with no parameters.
   */
  public UserCredentials() {
  }
  
  /**
   * Copy Constructor.
   * @param c - The UserCredentials object from which this object is copied.
   */
  public UserCredentials(UserCredentials c) {
    // A null source leaves every field at its default.
    if (c != null) {
      this.token = c.token;
      this.userName = c.userName;
      this.password = c.password;
      this.tokenServiceUrl = c.tokenServiceUrl;
      this.tokenExpiry = c.tokenExpiry;
      this.referer = c.referer;
      this.sslRequired = c.sslRequired;
      this.authenticationType = c.authenticationType;
    }
  }
  
  /**
   * Shallow copy of this object.
   * @return The new copied object.
   */
  public UserCredentials getCopy(){
    // Strings are immutable, so sharing them keeps the copy unaffected by later setter calls on
    // the original.
    return new UserCredentials(this);
  }
  
  private static KeyStore trustStore = null;
  
  /**
   * Set the trust store for the JSSE secure providers.
   * @param ksJavaTrustStore - Java KeyStore object, behind secure providers.
   */
  public static void setTrustStore(KeyStore ksJavaTrustStore) throws EsriSecurityException {
    // Passes no key store, so only the trust store reaches the SSL configuration.
    setTrustStore(null, null, ksJavaTrustStore);
  }

  /**
   * Holds on to the trust store and passes the stores on to the SSL configuration.
   * @param keyStore - optional key store, may be null.
   * @param privateKeyType - optional String passed along with the key store, may be null.
   * @param ksJavaTrustStore - public trust stored in Java KeyStore object, behind secure providers.
   */
  public static void setTrustStore(KeyStore keyStore, String privateKeyType, KeyStore ksJavaTrustStore) throws EsriSecurityException {
    // Stored before configureSsl runs, so getTrustStore returns it even if that call throws.
    trustStore = ksJavaTrustStore;
    TokenHttpHandler.configureSsl(keyStore, privateKeyType, ksJavaTrustStore);
  }
  
  /** 
   * the trust store currently set for SSL.
   * @return current store set, it maybe null if not set.
   */
  @Deprecated
  public static KeyStore getTrustStore(){
    return trustStore;
  }

  /**
   * Sets username and password as the user credentials.
   * Fails if a token has already been set.
   * @param userName - The login name for the user.
   * @param password - The login password for the user.
   */
  public void setUserAccount(String userName, String password) {
    // A user account cannot be added once a token is set. The reverse order is allowed, because
    // setUserToken does not check userName.
    if (token != null)
      throw new IllegalArgumentException("Token has already been set");
    // Values that contain only whitespace count as empty.
    if (userName == null || userName.trim().length() == 0
        || password == null || password.trim().length() == 0) {
      throw new IllegalArgumentException("Username and password must be non-empty strings");
    }
    this.userName = userName;
    this.password = password;
    this.authenticationType = null;
  }

  /**
   * Sets the user credentials using a token.
   * @param token - The token to use for the user.
   * @param referer - The referer to use for the user.
   */
  public void setUserToken(String token, String referer){
    // The expiry is stored as -1 when none is supplied.
    setUserToken(token, -1, referer);
  }

  /**
   * Sets the user credentials using a token.
   * @param token - The token to use for the user.
   * @param tokenExpiry - The expiration time of the token specified as Java time.
   * @param referer - The referer to use for the user.
   */
  public void setUserToken(String token, long tokenExpiry, String referer) {
    // Both values are required, and whitespace-only values are rejected. Calling again replaces
    // the earlier token.
    if (token == null || token.trim().length() == 0
        || referer == null || referer.trim().length() == 0) {
      throw new IllegalArgumentException(
          "Token and referer must be a non-empty string");
    }
    this.token = token;
    this.referer = referer;
    this.tokenExpiry = tokenExpiry;
    this.authenticationType = null;
  }

  /**
   * Sets the service URL to be used for generating the token.
   * @param tokenServiceUrl - The url of the token service to use for generate token.
   */
  public void setTokenServiceUrl(String tokenServiceUrl) {
    if (tokenServiceUrl == null || tokenServiceUrl.trim().length() == 0) {
      throw new IllegalArgumentException("Token service URL is invalid "
          + tokenServiceUrl);
    }
    this.tokenServiceUrl = tokenServiceUrl;
    this.authenticationType = null;
  }

  /**
   * Gets the token.
   * @return The token for the user.
   */
  public String getToken() {
    return token;
  }
  
  public long getTokenExpiry() {
    return tokenExpiry;
  }

  public String getReferer() {
    return referer;
  }

  /**
   * Gets the token service url.
   * @return The url of the token service to use for generating the token.
   */
  public String getTokenServiceUrl() {
    return tokenServiceUrl;
  }

  /**
   * Gets the user name.
   * @return The login name for the user.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Gets the user password.
   * @return The login password for the user.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Specifies whether ssl is required.
   * @return True is SSL is required, otherwise false.
   */
  public boolean isSSLRequired() {
    return sslRequired;
  }

  /**
   * @param sslRequired - True is SSL is required, otherwise false.
   */
  public void setSSLRequired(boolean sslRequired) {
    this.sslRequired = sslRequired;
    this.authenticationType = null;
  }
  
  /**
   * Gets the authentication type NONE/TOKEN/HTTP
   *   NONE means that no security is used.
   *   HTTP all communications are done using the Basic authentication method.
   *   TOKEN user and password is used once to acquire the token.
   * @return the current type set, may return null if not explicitly set.
   */
  public AuthenticationType getAuthenticationType(){
    return authenticationType;
  }
  
  /**
   * Sets the type of authentication.
   * @param authenticationType - type of authentication url should support NONE/TOKEN/HTTP.
   */
  public void setAuthenticationType(AuthenticationType authenticationType){
    // Unlike the other setters, this keeps the given value. verifyAuthenticationType then returns
    // it unchanged unless it is HTTP.
    this.authenticationType = authenticationType;
  }
  
  /**
   * Verifies log in parameters and authentication type and updates (re-sets) some of the inner objects.
   * The method needs to be called for the set authenticationType to update.
   * @return the authentication type based on currently saved user credentials.
   */
  public AuthenticationType verifyAuthenticationType(){
    // An explicit NONE or TOKEN is returned as is. Null or HTTP is worked out again from the
    // fields in this order: token, then token service URL, then user name with a non-blank
    // password. For example, a token together with a user name yields TOKEN.
    if (authenticationType != null && authenticationType != AuthenticationType.HTTP)
      return authenticationType;
    if(token != null && token.trim().length() > 0){
      authenticationType = AuthenticationType.TOKEN;
    }else if(tokenServiceUrl != null && tokenServiceUrl.trim().length() > 0){
      authenticationType = AuthenticationType.TOKEN;
    }else if(userName != null && userName.trim().length() >= 0 && password != null && password.trim().length() > 0){
      authenticationType = AuthenticationType.HTTP;
    }else{
      authenticationType = AuthenticationType.NONE;
    }
    return authenticationType;
  }
  
  /**
   * Is the user holding neither a user name nor a token.
   * @return if neither is defined true, otherwise false.
   */
  public boolean isEmpty(){
    // True when both user name and token are null or blank. A token service URL or a password on
    // its own does not count.
    return !((userName != null && userName.trim().length() > 0) ||
        (token != null && token.trim().length() > 0));
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes every field that equals compares, so equal objects get equal hashes. 1231/1237 and
    // folding tokenExpiry's high and low halves follow the Boolean and Long hashCode formulas.
    final int prime = 31;
    int result = 1;
    result = prime * result + (sslRequired ? 1231 : 1237);
    result = prime * result + ((referer == null) ? 0 : referer.hashCode());
    result = prime * result + ((token == null) ? 0 : token.hashCode());
    result = prime * result + (int) (tokenExpiry ^ (tokenExpiry >>> 32));
    result = prime * result
        + ((tokenServiceUrl == null) ? 0 : tokenServiceUrl.hashCode());
    result = prime * result
        + ((authenticationType == null) ? 0 : authenticationType.hashCode());
    result = prime * result + ((password == null) ? 0 : password.hashCode());
    result = prime * result + ((userName == null) ? 0 : userName.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Compares all eight fields, including password and authenticationType. Two objects with
    // identical credentials still differ if only one has had its type set by
    // verifyAuthenticationType.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    UserCredentials other = (UserCredentials) obj;
    if (sslRequired != other.sslRequired)
      return false;
    if (referer == null) {
      if (other.referer != null)
        return false;
    } else if (!referer.equals(other.referer))
      return false;
    if (token == null) {
      if (other.token != null)
        return false;
    } else if (!token.equals(other.token))
      return false;
    if (tokenExpiry != other.tokenExpiry)
      return false;
    if (tokenServiceUrl == null) {
      if (other.tokenServiceUrl != null)
        return false;
    } else if (!tokenServiceUrl.equals(other.tokenServiceUrl))
      return false;
    if (authenticationType != other.authenticationType)
      return false;
    if (password == null) {
      if (other.password != null)
        return false;
    } else if (!password.equals(other.password))
      return false;
    if (userName == null) {
      if (other.userName != null)
        return false;
    } else if (!userName.equals(other.userName))
      return false;
    return true;
  }
}
