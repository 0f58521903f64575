package com.esri.core.io;

import com.esri.core.internal.io.handler.CertificateTrust;

/**
 * If this library calls an SSL endpoint and gets a self-signed certificate,
 * it will be treated as untrusted. 
 * If you are sure that the end point can be trusted, you can provide some code here to
 * validate the self-signed certificate, OR make the library trust the signer.
 *
 */
public final class SelfSignedCertificateHandle {
  /**
   * The listener is called when the library receives an SSL certificate
   * which is not trusted.
   * Then your code gets a chance to accept/reject this certificate.
   * @return the listener currently registered.
   */
  public final static OnSelfSignedCertificateListener getOnSelfSignedCertificateListener(){
    // Every accessor here reads or writes static fields of CertificateTrust, so a setting applies
    // to all callers in the process.
    return CertificateTrust.listener;
  }
  /**
   * Sets the listener called when the library receives an SSL certificate
   * which is not trusted.
   * Then your code gets a chance to accept/reject this certificate.
   * @param listener - the listener to register.
   */
  public final static void setOnSelfSignedCertificateListener(OnSelfSignedCertificateListener listener){
    // Replaces any earlier listener, since only one is held at a time.
    CertificateTrust.listener = listener;
  }
  /**
   * Whether all signers of self-signed certificates are trusted.
   * @return true if self-signed certificates are trusted.
   */
  public final static boolean isTrustAllSigners(){
    // Reads the shared static flag; it is not kept per connection or per caller.
    return CertificateTrust.trustAllSigners;
  }
  /**
   * Sets whether all signers of self-signed certificates are trusted.
   * @param trustAllSigners - true to trust ALL self-signed certificates.
   */
  public final static void setTrustAllSigners(boolean trustAllSigners){
    // Changes a shared static flag that every caller sees.
    CertificateTrust.trustAllSigners = trustAllSigners;
  }
  /**
   * Empties the local cache of trusted certificates.
   */
  public final static void clearTrustedCertificates(){
    // Empties the shared collection of cached trusted certificates in CertificateTrust for all
    // callers.
    CertificateTrust.trustedCertificates.clear();
  }
}
