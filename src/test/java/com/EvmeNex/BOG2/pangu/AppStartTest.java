/*
 * Starts the app under Robolectric with the manifest's application class and checks that it is
 * MainApplication, and that BaseApplication's static context, pixel screen size and app-state
 * listener are set once startup has run.
 */
package com.EvmeNex.BOG2.pangu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.EvmeNex.BOG2.pangu.core.BaseApplication;
import com.EvmeNex.BOG2.pangu.sdk.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithContextAndScreenSize() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(BaseApplication.getContext());
        assertTrue(BaseApplication.getScreenWidthInPx() > 0);
        assertTrue(BaseApplication.getScreenHeightInPx() > 0);
        assertNotNull(BaseApplication.getAppStateListener());
    }
}
