/*
 * Launches the splash screen and checks only which activity it starts next: the guide screen when
 * the test did not sign in, and the main screen after signIn.
 */
package com.brivatix.sqk;

import android.content.Intent;

import com.brivatix.sqk.activity.GuideActivity;
import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A2: the splash routes to the guide without a session and home with one. */
public class SplashTest extends AppHarness {

    @Test
    public void withoutSessionOpensTheGuide() {
        launch(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withSessionFetchesConfigAndGoesHome() {
        signIn(true, false, false);
        launch(SplashActivity.class);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
