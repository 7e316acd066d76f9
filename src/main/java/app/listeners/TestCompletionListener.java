package app.listeners;

import android.app.Application;

import app.model2.PriceRange;
import app.util2.AppLogger;
import app.util2.CloudFunctionApi;
import com.nortalia.android.activities.TestActivity;

/**
 * Handles the weather callback's PriceRange result. The constructor keeps nothing, and the
 * callback acts only on a non-null value.
 */
public class TestCompletionListener implements CloudFunctionApi.WeatherCallback {

    public TestCompletionListener(final TestActivity enclosingActivity) {

    }

    @Override
    public void onWeatherLoaded(PriceRange weather) {
        if(weather != null) {
            Application application = AppLogger.application;
        }
    }
}
