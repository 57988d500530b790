/*
 * Checks the splash screen under Robolectric in two runs. In the first, opening it sets the
 * "aplicacioninstalada" default preference, sends one broadcast, then starts login and finishes
 * after its delay, and a second opening adds no broadcast. In the second, leaving early stops
 * login from starting.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash opens the login after its timer and creates the shortcut once. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Test
    public void opensLoginAfterItsTimerAndCreatesTheShortcutOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.getBoolean("aplicacioninstalada", false));

        SplashscreenActivity splash = Host.open(SplashscreenActivity.class, null);
        assertTrue(prefs.getBoolean("aplicacioninstalada", false));
        // Opening it a second time leaves the broadcast count at 1, since the preference is
        // already set.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Host.later(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Host.open(SplashscreenActivity.class, null);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void leftDuringItsTimerItOpensNoLogin() {
        // setup takes the activity to resumed; it is then backed out and destroyed before the
        // clock passes the delay.
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Host.later(1100);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
