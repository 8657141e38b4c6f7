/*
 * Reads the app's first signing certificate from the package manager and derives two things from
 * it: a check for the Android debug key and an MD5 hex fingerprint. It also reports the default
 * locale's language and country and the default time zone id. Any failure to read or parse the
 * certificate gives false or null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's signing certificate: whether it is the Android debug key, and its MD5 hex.
 */
final class AppSignature {
    private static Signature getCert(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature counts, so an app signed with several keys is judged by
            // that one alone.
            return signatures == null || signatures.length == 0 ? null : signatures[0];
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isDebugSignature(Context context) {
        Signature cert = getCert(context);
        if (cert == null) return false;
        try {
            java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate)
                    java.security.cert.CertificateFactory.getInstance("X.509")
                            .generateCertificate(new java.io.ByteArrayInputStream(cert.toByteArray()));
            // A certificate from the Android debug keystore has a subject containing CN=Android
            // Debug, so a substring test on the subject name is enough.
            return x509.getSubjectX500Principal().getName().contains("CN=Android Debug");
        } catch (Exception e) {
            return false;
        }
    }

    static String getSignature(Context context) {
        Signature cert = getCert(context);
        if (cert == null) return null;
        try {
            // The digest covers the whole encoded certificate bytes, and HexUtil turns the 16-byte
            // result into text.
            return HexUtil.toHex(MessageDigest.getInstance("MD5").digest(cert.toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }

    static String[] getLocaleParts() {
        Locale locale = Locale.getDefault();
        // getCountry gives an empty string when the default locale has no country.
        return new String[]{locale.getLanguage(), locale.getCountry()};
    }

    static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
