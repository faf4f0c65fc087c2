/*
 * Static helpers the screens call directly: short toasts, asset or stream text decoded as UTF-8,
 * the device model and release, pattern checks for an email or a mobile number, and the active
 * network's type or connection state, which share one lookup.
 */
package com.by.happydogup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Toasts, asset text, device facts, contact checks and the network state.
 */
public class Utils {

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the stream to its end in 4096-byte chunks and decodes all the bytes as UTF-8 only at
     * the end, so a character split across chunks still decodes; the caller owns and closes the
     * stream.
     */
    static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isEmail(String text) {
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", text);
    }

    /**
     * A mainland mobile number: eleven digits starting 13 to 19.
     */
    public static boolean isMobileNO(String text) {
        return Pattern.matches("^1[3-9]\\d{9}$", text);
    }

    /**
     * "WIFI", "2G/3G/4G网络", or null when there is no active network.
     */
    public static String getCurrentNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "2G/3G/4G网络";
        }
        // Any other connection type, such as Ethernet, also gives null, the same as having no
        // network.
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network can still be connecting, so a non-null info alone is not enough.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
