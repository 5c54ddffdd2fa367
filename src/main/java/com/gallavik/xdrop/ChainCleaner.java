/*
 * Orders a peer's certificate list into a chain that ends at a trusted certificate. Starting from
 * the first certificate, each step asks trustRootIndex for a trusted certificate for the current
 * tail; without one it looks among the remaining certificates for an issuer whose key verifies the
 * tail. The chain ends at a self-signed trusted certificate, or when no issuer is left after a
 * trusted one was reached; otherwise SSLPeerUnverifiedException is thrown.
 */
package com.gallavik.xdrop;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ChainCleaner extends HashUtils {
  public final CertificateProcessor trustRootIndex;

  public ChainCleaner(CertificateProcessor trustRootIndex) {
    this.trustRootIndex = trustRootIndex;
  }

  @Override
  public final List buildCertificateChain(String hostname, List chain) throws SSLPeerUnverifiedException {
    // The first certificate starts the chain; removeFirst throws NoSuchElementException if chain
    // is empty.
    ArrayDeque<X509Certificate> queue = new ArrayDeque(chain);
    ArrayList<X509Certificate> trustedChain = new ArrayList();
    trustedChain.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;

    followIssuerChain:
    for(int c = 0; c < 9; ++c) {
      X509Certificate toVerify = (X509Certificate)trustedChain.get(trustedChain.size() - 1);
      X509Certificate trustedCert = this.trustRootIndex.process(toVerify);
      if(trustedCert == null) {
        // No trusted root signs this one: look for its signer among the remaining certificates.
        Iterator certIterator = queue.iterator();
        while(certIterator.hasNext()) {
          X509Certificate signingCert = (X509Certificate)certIterator.next();
          if(!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            continue;
          }
          try {
            toVerify.verify(signingCert.getPublicKey());
          } catch (GeneralSecurityException e) {
            continue;
          }
          certIterator.remove();
          trustedChain.add(signingCert);
          continue followIssuerChain;
        }

        // Running out of signers is accepted once a trusted certificate is in the chain, and is a
        // failure before that.
        if(!foundTrustedCertificate) {
          throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }
        return trustedChain;
      }

      // A trusted certificate that equals the lone leaf is not added a second time.
      if(trustedChain.size() > 1 || !toVerify.equals(trustedCert)) {
        trustedChain.add(trustedCert);
      }

      // A self-signed trusted certificate ends the chain.
      if(trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {
        try {
          trustedCert.verify(trustedCert.getPublicKey());
          return trustedChain;
        } catch (GeneralSecurityException e) {
        }
      }

      // Trusted but not self-signed: keep following issuers from it.
      foundTrustedCertificate = true;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + trustedChain);
  }

  /**
   * Cleaners are equal when their trust indexes are equal; hashCode agrees with this.
   */
  @Override
  public final boolean equals(Object other) {
    if(other == this) {
      return true;
    } else {
      return !(other instanceof ChainCleaner)?false:((ChainCleaner)other).trustRootIndex.equals(this.trustRootIndex);
    }
  }

  @Override
  public final int hashCode() {
    return this.trustRootIndex.hashCode();
  }
}
