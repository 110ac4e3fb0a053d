/*
 * Checks that Robolectric starts the app as GuessMusicApplication and that the same instance is
 * reachable through HBApplication's getter, its context field and the companion's instance.
 */
package com.zenrario.renrenmusic;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.prinotec.cnframework.HBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuessMusicApplicationTest {

    @Test
    public void startsAsGuessMusicApplicationWithItsContextSet() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GuessMusicApplication);
        assertSame(app, HBApplication.getContext());
        assertSame(app, HBApplication.context);
        assertSame(app, GuessMusicApplication.Companion.getInstance());
    }
}
