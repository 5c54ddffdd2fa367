/*
 * Groups X.509 certificates by subject name and finds, for a certificate being checked, an indexed
 * certificate whose public key verifies its signature. The constructor fills the map once. Process
 * then looks up the bucket for the checked certificate's issuer name and tries each candidate in
 * insertion order.
 */
package com.gallavik.xdrop;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * 按主题（subject）索引证书，并查找为给定证书签名的颁发者（issuer）证书。
 */
public final class CertificateIndex implements CertificateProcessor {
    /**
     * Maps each X500Principal subject to a LinkedHashSet of certificates, so candidates keep their
     * insertion order.
     */
    public final LinkedHashMap certsBySubject = new LinkedHashMap();

    public CertificateIndex(X509Certificate... certificates1) {
        X509Certificate[] certArr = certificates1;
        for (X509Certificate cert : certArr) {
            X500Principal subjectName = cert.getSubjectX500Principal();
            Set certificates = (Set) certsBySubject.get(subjectName);
            // The first certificate for a subject creates its set, and a certificate equal to one
            // already held adds nothing.
            if (certificates == null) {
                certificates = new LinkedHashSet(1);
                certsBySubject.put(subjectName, certificates);
            }
            certificates.add(cert);
        }
    }

    @Override
    public final X509Certificate process(X509Certificate toVerify) {
        X500Principal issuer = toVerify.getIssuerX500Principal();
        Set<X509Certificate> certSet = (Set) certsBySubject.get(issuer);
        if (certSet == null) {
            return null;
        }
        for (X509Certificate candidate : certSet) {
            PublicKey publicKey = candidate.getPublicKey();
            try {
                // Any exception from verify, such as a signature mismatch, moves on to the next
                // candidate. Null after the loop means no candidate verified.
                toVerify.verify(publicKey);
                return candidate;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other == this) {
            result = true;
        } else if (!(other instanceof CertificateIndex) || !((CertificateIndex) other).certsBySubject.equals(certsBySubject)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return certsBySubject.hashCode();
    }
}
