/*
 * Checks the cold start of the app under Robolectric for a user who is not signed in. The launcher
 * intent must resolve to the splash screen, the splash screen must finish and start the sign-in
 * screen, and that screen must show its email field and sign-in button.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.activities.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void nobodySignedInStartReachesSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application Robolectric creates must be the app's own NortaliaApplication class, not
        // a default Application.
        assertTrue(context instanceof NortaliaApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Draining the main looper runs work the splash screen posted during setup, so its finish
        // and its next start are recorded before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        // The sign-in screen is built from the exact intent the splash screen sent, so any extras
        // it carries reach the screen.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(signIn.findViewById(R.id.tiet_email));
        assertTrue(signIn.signInButton.isShown());
    }
}
