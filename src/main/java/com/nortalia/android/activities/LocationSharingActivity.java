/*
 * Shows a location-sharing web page in a WebView for the user id and key passed as intent extras,
 * and closes at once if either extra is missing.
 */
package com.nortalia.android.activities;


import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortalia.android.R;

public class LocationSharingActivity extends AppCompatActivity {

    public static final String userUuidExtraKey = LocationSharingActivity.class.getName() + ".EXTRA_USER_UUID";
    /**
     * Both extra keys are prefixed with the class name, so callers must use these constants to set
     * the values.
     */
    public static final String locationSharingKeyExtraKey = LocationSharingActivity.class.getName() + ".EXTRA_LOCATION_SHARING_KEY";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_sharing);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        String userUuid = getIntent().getStringExtra(userUuidExtraKey);
        String key = getIntent().getStringExtra(locationSharingKeyExtraKey);

        if (userUuid == null || key == null) {

            finish();
        } else {

            webView = findViewById(R.id.webview);
            // Uri.encode escapes each value, so a key such as "a&b" is sent as "a%26b" and cannot
            // split the query.
            webView.loadUrl("https://" + getString(R.string.host) + "/location-sharing?" + "user=" + Uri.encode(userUuid) + "&key=" + Uri.encode(key));
        }
    }
}
