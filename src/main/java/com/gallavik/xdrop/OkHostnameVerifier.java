/*
 * Decides whether a TLS peer's first certificate covers a host name, using only subject
 * alternative names. A host that matches the IP-address pattern must equal an IP alternative name,
 * ignoring case. Any other host must match a DNS alternative name exactly, or through a single
 * leading wildcard label. Names are compared as lower-case absolute names. A certificate with no
 * alternative names, or one whose names cannot be parsed, yields no names, so verification fails.
 */
package com.gallavik.xdrop;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/** Checks a host name against the subject alternative names of the peer certificate. */
public final class OkHostnameVerifier implements HostnameVerifier {
  /**
   * 2 and 7 are the dNSName and iPAddress GeneralName tags used in X.509 subject alternative
   * names.
   */
  private static final int ALT_DNS_NAME = 2;
  private static final int ALT_IPA_NAME = 7;

  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

  /**
   * Returns the IP names first, then the DNS names, in a list sized for both.
   */
  public static ArrayList<String> allSubjectAltNames(X509Certificate certificate) {
    List<String> altIpaNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
    List<String> altDnsNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
    ArrayList<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
    result.addAll(altIpaNames);
    result.addAll(altDnsNames);
    return result;
  }

  public static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        // Each entry is a list holding a type tag and then a value. Entries that are null, shorter
        // than two, or have a null tag are skipped.
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) entry.get(1);
          if (altName != null) {
            result.add(altName);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      // An unparsable extension counts as having no names, so the caller gets false rather than an
      // exception.
      return Collections.emptyList();
    }
  }

  public static boolean verifyHostname(String hostname, X509Certificate certificate) {
    // IP literals get only an exact, case-insensitive comparison; wildcards never apply to them.
    if (ByteStringUtil.IP_ADDRESS_PATTERN.matcher(hostname).matches()) {
      for (String altName : getSubjectAltNames(certificate, ALT_IPA_NAME)) {
        if (hostname.equalsIgnoreCase(altName)) return true;
      }
    } else {
      // Locale.US keeps lower-casing independent of the device locale.
      String lowerHost = hostname.toLowerCase(Locale.US);
      for (String pattern : getSubjectAltNames(certificate, ALT_DNS_NAME)) {
        boolean matches;
        // An empty name, a leading dot or a trailing ".." in either the host or the pattern never
        // matches.
        if (lowerHost != null && lowerHost.length() != 0 && !lowerHost.startsWith(".")
            && !lowerHost.endsWith("..") && pattern != null && pattern.length() != 0
            && !pattern.startsWith(".") && !pattern.endsWith("..")) {
          // Compare as absolute names so that "example.com" equals "example.com.".
          String absoluteHost = lowerHost.endsWith(".") ? lowerHost : lowerHost + '.';
          String absolutePattern = pattern.endsWith(".") ? pattern : pattern + '.';
          absolutePattern = absolutePattern.toLowerCase(Locale.US);

          // Without '*', the absolute forms must be equal. For example, host "api.example.com" and
          // pattern "API.example.com" both become "api.example.com.".
          if (!absolutePattern.contains("*")) {
            matches = absoluteHost.equals(absolutePattern);
          } else if (absolutePattern.startsWith("*.") && absolutePattern.indexOf('*', 1) == -1
              && absoluteHost.length() >= absolutePattern.length() && !"*.".equals(absolutePattern)) {
            // A wildcard only matches a single label to the left of the suffix.
            String suffix = absolutePattern.substring(1);
            if (absoluteHost.endsWith(suffix)) {
              int suffixStartIndexInHostname = absoluteHost.length() - suffix.length();
              matches = suffixStartIndexInHostname <= 0
                  || absoluteHost.lastIndexOf('.', suffixStartIndexInHostname - 1) == -1;
            } else {
              matches = false;
            }
          } else {
            matches = false;
          }
        } else {
          matches = false;
        }
        if (matches) return true;
      }
    }
    return false;
  }

  /**
   * Only certificates[0], the peer's own certificate, is checked. An unverified peer makes
   * getPeerCertificates throw an SSLException subclass, which gives false.
   */
  @Override public final boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      return verifyHostname(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
}
