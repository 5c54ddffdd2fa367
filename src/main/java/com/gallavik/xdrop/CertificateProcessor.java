/*
 * Declares a one-step transform that takes a single X509 certificate and returns a certificate.
 */
package com.gallavik.xdrop;

import java.security.cert.X509Certificate;

public interface CertificateProcessor {

	X509Certificate
	process(X509Certificate chain);

}
