// Stand-in for Google Mobile Ads (not served here): the error that every ad load ends with (no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
