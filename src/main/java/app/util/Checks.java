/*
 * Static helpers with no shared state: a connectivity probe, a check that a package has
 * signatures, and an MD5 checksum over a concatenated string.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static checks for the network and installed packages, and the message checksum.
 */
public class Checks {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give null info, and so false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True without a check; with it, only when the package is installed with a signature.
     */
    public static boolean isSignatureValid(Context context, String packageName, boolean checkSignature) {
        if (!checkSignature) {
            return true;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only presence is checked: any non-empty signatures array passes, whatever its
            // contents.
            return info.signatures != null && info.signatures.length > 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * MD5 of the content, the SDK version and the package name, in that order.
     */
    public static byte[] checksum(String content, int sdkVersion, String packageName) {
        try {
            // append(int) writes decimal, so content "a", version 5 and package "p" hash the
            // string "a5p"; a null packageName appends the text null, while null content throws.
            String input = new StringBuilder(content).append(sdkVersion).append(packageName).toString();
            return MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this unchecked wrap should not fire in
            // practice.
            throw new IllegalStateException(ex);
        }
    }
}
