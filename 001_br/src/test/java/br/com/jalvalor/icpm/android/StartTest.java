package br.com.jalvalor.icpm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.jalvalor.icpm.android.view.HomeActivity;
import br.com.jalvalor.icpm.android.view.ReadLicenseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: SplashActivity and its load thread lead a fresh install to the licence screen,
 * accepting it leads to Home, and a later start in a new process opens Home at once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Screens.reset();
    }

    @Test
    public void licenceThenHome() throws Exception {
        Activity screen = Screens.start();
        assertEquals(ReadLicenseActivity.class, screen.getClass());
        assertTrue(Screens.texts(screen).contains("Terms of use"));

        screen = Screens.click(screen, R.id.button_ok);
        assertEquals(HomeActivity.class, screen.getClass());

        // The user leaves the app; a second later it starts in a new process, on the same data.
        screen.onBackPressed();
        Screens.reset();
        Thread.sleep(1000);
        assertEquals(HomeActivity.class, Screens.start().getClass());
    }
}
