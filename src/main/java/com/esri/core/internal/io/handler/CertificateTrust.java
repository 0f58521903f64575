/*
 * Wraps the platform's default X509 trust manager. A server chain it rejects is still accepted
 * when trustAllSigners is set, when the chain's first certificate is in trustedCertificates, or
 * when the listener approves, which also adds that certificate to the set. The static fields are
 * shared by every connection. TrustingSocketFactory builds one TLS context around this manager and
 * opens plain sockets, then layers TLS on them, completes the handshake and checks the host name.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.OnSelfSignedCertificateListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The trust decision for https requests: the platform's trusted signers first, then the
 * certificates accepted before, then trustAllSigners, then the listener, whose approval is
 * remembered. {@link #socketFactory} carries it into the HTTP client's https scheme.
 */
public final class CertificateTrust implements X509TrustManager {

  /**
   * These fields are volatile, so a listener or flag set on one thread is seen by connection
   * threads without locking.
   */
  public static volatile OnSelfSignedCertificateListener listener;
  public static volatile boolean trustAllSigners;
  /**
   * The set is synchronized because handshakes on several threads can read from it and add to it
   * at the same time.
   */
  public static final Collection<X509Certificate> trustedCertificates = Collections
      .synchronizedSet(new HashSet<X509Certificate>());
  public static final SchemeLayeredSocketFactory socketFactory = new TrustingSocketFactory();

  private final X509TrustManager platform;

  private CertificateTrust(final X509TrustManager platform) {
    this.platform = platform;
  }

  @Override
  public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    // Client chains get no fallback; the platform's verdict stands.
    platform.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    try {
      platform.checkServerTrusted(chain, authType);
    } catch (final CertificateException e) {
      // With no leaf certificate there is nothing to look up or ask about, so the platform's error
      // is rethrown.
      if (chain == null || chain.length == 0) {
        throw e;
      }
      if (trustAllSigners || trustedCertificates.contains(chain[0])) {
        return;
      }
      // The listener is read into a local once, so the null check and the call always use the same
      // listener.
      final OnSelfSignedCertificateListener l = listener;
      if (l != null && l.checkServerTrusted(chain, authType)) {
        // Only the leaf certificate is stored, so later chains with the same first certificate
        // skip the listener.
        trustedCertificates.add(chain[0]);
        return;
      }
      throw e;
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return platform.getAcceptedIssuers();
  }

  /** Opens TLS sockets whose certificates CertificateTrust decides on, checking the host name. */
  private static final class TrustingSocketFactory implements SchemeLayeredSocketFactory {

    private final SSLContext context;
    private final HostnameVerifier hostnames = new DefaultHostnameVerifier();

    TrustingSocketFactory() {
      try {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        X509TrustManager platform = null;
        for (final TrustManager tm : tmf.getTrustManagers()) {
          if (tm instanceof X509TrustManager) {
            platform = (X509TrustManager) tm;
          }
        }
        context = SSLContext.getInstance("TLS");
        // Only the trust side is replaced: there are no key managers, and the default random
        // source is used.
        context.init(null, new TrustManager[] { new CertificateTrust(platform) }, null);
      } catch (final GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public Socket createSocket(final HttpParams params) {
      return new Socket();
    }

    @Override
    public Socket connectSocket(final Socket socket, final InetSocketAddress remoteAddress,
        final InetSocketAddress localAddress, final HttpParams params) throws IOException {
      final Socket plain = socket != null ? socket : new Socket();
      if (localAddress != null) {
        plain.bind(localAddress);
      }
      plain.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
      plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
      // The HttpHost name is preferred, so the TLS layer and the host check use the requested
      // name.
      final String host = remoteAddress instanceof HttpInetSocketAddress
          ? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName() : remoteAddress.getHostName();
      return createLayeredSocket(plain, host, remoteAddress.getPort(), params);
    }

    @Override
    public Socket createLayeredSocket(final Socket socket, final String target, final int port,
        final HttpParams params) throws IOException {
      // Passing true makes closing the TLS socket also close the plain socket beneath it.
      final SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, target, port, true);
      // The handshake is forced here so the certificate decision and the host check happen before
      // the socket is returned.
      ssl.startHandshake();
      // A certificate accepted through the fallback must still match the host name, otherwise the
      // socket is closed.
      if (!hostnames.verify(target, ssl.getSession())) {
        ssl.close();
        throw new SSLPeerUnverifiedException("Certificate does not match the host name " + target);
      }
      return ssl;
    }

    @Override
    public boolean isSecure(final Socket sock) {
      return true;
    }
  }
}
