package br.com.jalvalor.icpm.android;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity, SplashActivity, with the manifest's application
 * class, and prints each screen it reaches, its activity and texts: on a fresh install the
 * licence screen, then, once accepted, Home: {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Screens.reset();
    }

    @Test
    public void run() throws InterruptedException {
        Activity screen = Screens.start();
        System.out.println(Screens.describe(screen));
        screen = Screens.click(screen, R.id.button_ok);
        System.out.println(Screens.describe(screen));
    }
}
