package br.com.jalvalor.icpm.android;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MccServer;

/**
 * Starts the app from its launcher activity, SplashActivity, with the manifest's application
 * class, and the stand-in MCC (stubs/standin) serving beside it on 127.0.0.1, and prints each
 * screen it reaches, its activity and texts: on a fresh install the licence screen, then, once
 * accepted, Home: {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final MccServer mcc = new MccServer();

    @Before
    public void setUp() throws Exception {
        mcc.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        mcc.stop();
        Screens.reset();
    }

    @Test
    public void run() throws Exception {
        Activity screen = Screens.start();
        System.out.println(Screens.describe(screen));
        screen = Screens.click(screen, R.id.button_ok);
        System.out.println(Screens.describe(screen));
    }
}
