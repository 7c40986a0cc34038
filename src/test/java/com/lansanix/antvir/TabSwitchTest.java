package com.lansanix.antvir;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ActivityGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.lansanix.antvir.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tab switching, reload on a re-tap, back in the tabs, exit from home, the saved tab. */
@RunWith(RobolectricTestRunner.class)
public class TabSwitchTest {
    private static Activity group(int tab) {
        return ActivityMain.instance.getLocalActivityManager().getActivity("" + tab);
    }

    private static Activity child(int tab) {
        return ((ActivityGroup) group(tab)).getLocalActivityManager().getCurrentActivity();
    }

    private static boolean back(Activity a) {
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static ActivityMain restart() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Phone.idle();
        return main;
    }

    @Test
    public void switchBackAndExit() {
        ActivityMain main = Phone.launch();
        TabWidget tabs = ActivityMain.tabHost.getTabWidget();
        for (int i = 1; i <= 6; i++) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, ActivityMain.tabHost.getCurrentTab());
            Activity shown = child(i);
            if (i < 6) {
                // A tap on the current tab makes its activity anew, so its load task runs again.
                tabs.getChildAt(i).performClick();
                assertNotSame(shown, child(i));
            }
            // Back, in the tab's activity (tabs 1-5) or its group, returns to home.
            for (Activity a : i < 6 ? new Activity[] {child(i), group(i)} : new Activity[] {group(i)}) {
                tabs.getChildAt(i).performClick();
                assertEquals(i, ActivityMain.currentTab);
                assertTrue(back(a));
                assertEquals(0, ActivityMain.tabHost.getCurrentTab());
            }
        }
        tabs.getChildAt(4).performClick();
        tabs.getChildAt(0).performClick();
        assertEquals(0, ActivityMain.currentTab);

        // The last tab is restored when ActivityMain starts again.
        tabs.getChildAt(4).performClick();
        restart();
        assertEquals(4, ActivityMain.tabHost.getCurrentTab());

        // Back on home exits at once by default; with setting_exit_click a second back within 2 s does.
        ActivityMain.tabHost.setCurrentTab(0);
        assertTrue(back(ActivityHome.instance));
        assertTrue(ActivityHome.instance.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_exit_click", true).commit();
        restart();
        assertTrue(back(ActivityHome.instance));
        assertEquals(main.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ActivityHome.instance.isFinishing());
        assertTrue(back(ActivityHome.instance));
        assertTrue(ActivityHome.instance.isFinishing());
    }
}
