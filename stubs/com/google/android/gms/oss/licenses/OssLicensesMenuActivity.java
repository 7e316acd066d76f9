// Stand-in for Play services oss-licenses (not served): a screen listing the licence entries that the app ships.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OssLicensesMenuActivity extends AppCompatActivity {

    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // Only the licence names are shown, as one scrolling block of plain text that opens
        // nothing; the real activity shows a list of entries, and tapping one opens that licence's
        // text.
        text.setText(readLicenceNames());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    /** Each line of raw/third_party_license_metadata is "offset:length name"; the names are listed. */
    private String readLicenceNames() {
        int id = getResources().getIdentifier("third_party_license_metadata", "raw", getPackageName());
        if (id == 0) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        try (InputStream in = getResources().openRawResource(id);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int space = line.indexOf(' ');
                names.append(space >= 0 ? line.substring(space + 1) : line).append('\n');
            }
        } catch (IOException e) {
            return names.toString();
        }
        return names.toString();
    }
}
