package com.esri.core.io;

import java.security.cert.X509Certificate;

/**
 * This interface can be implemented to decide whether a server certificate,
 * for instance a self-signed one, is trusted or not.
 *
 */
public interface OnSelfSignedCertificateListener {
  
  /**
   * Given a chain of one or more certificates and an authentication type, this method should accept or reject the chain.
   * 
   * @param chain - one or more certificates in chain.
   * @param authType - authentication type.
   * @return true if acceptable, false otherwise.
   */
  public boolean checkServerTrusted(X509Certificate[] chain, String authType);
}
