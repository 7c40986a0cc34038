/*
 * Drives home rows 5 and 6 into their preference screens and checks what those screens store in
 * the default shared preferences. open taps a row, checks that the started intent names the
 * expected screen and builds that screen from the intent. tap clicks a preference by its key, and
 * back sends a back key down to the screen. The first test ties the security choice to row 5's
 * icon; the second checks which preferences get disabled by others and which typed values are
 * replaced on back.
 */
package com.lansanix.antvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lansanix.antvir.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home rows 5 and 6: the security preferences and the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    private SharedPreferences prefs;

    /** Taps a home row and creates the preference screen it starts. */
    private <T extends PreferenceActivity> T open(int position, Class<T> screen) {
        ListView menu = (ListView) ActivityHome.instance.findViewById(R.id.lvApps);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // The row tap must start an activity; its intent is taken, and its component has to name
        // the requested screen class before the screen is built.
        Intent intent = Phone.nextStarted(ActivityHome.instance);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the tap's own intent, and idle lets posted
        // work finish before the screen is used.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.idle();
        return activity;
    }

    /** Taps the preference's row in the screen's list. */
    private static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are cast to Preference; the click goes through the list, so the
            // screen's own click handling toggles the preference as a user tap would.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // A key with no row fails the test instead of doing nothing.
        throw new AssertionError("no preference " + key);
    }

    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * ANDs isEnabled over the keys, so no keys gives true; a key with no preference throws, since
     * findPreference returns null.
     */
    private static boolean enabled(PreferenceActivity screen, String... keys) {
        boolean all = true;
        for (String key : keys) {
            all &= screen.findPreference(key).isEnabled();
        }
        return all;
    }

    private static boolean securityIconIs(int drawable) {
        ListView menu = (ListView) ActivityHome.instance.findViewById(R.id.lvApps);
        // A fresh view is built for home row 5, and its icon's pixels are compared with the
        // decoded drawable; sameAs needs real pixel data, which the class's native graphics mode
        // gives.
        ImageView icon = (ImageView) menu.getAdapter().getView(5, null, menu).findViewById(R.id.ivIcon);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(Phone.app().getResources(), drawable));
    }

    @Test
    public void securityRowOpensSecurityWhoseChoiceTheRowShowsAfterBack() {
        Phone.launch();
        prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
        assertTrue(securityIconIs(R.drawable.btn_security_off));

        Security security = open(5, Security.class);
        tap(security, "key_security");
        // With a default of false, only a stored true passes.
        assertTrue(prefs.getBoolean("key_security", false));
        back(security);

        assertTrue(securityIconIs(R.drawable.btn_security));
    }

    @Test
    public void settingsEnableTheirDependentsAndCorrectValuesOnBack() {
        Phone.launch();
        prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
        long opened = System.currentTimeMillis();
        Setting setting = open(6, Setting.class);
        String[] onAccessDependents = {"setting_Execute", "setting_Vibrate", "menu_scanner", "adware_flurry"};
        assertTrue(enabled(setting, onAccessDependents) && enabled(setting, "setting_update_cycle"));

        tap(setting, "setting_OnAccess");
        // The default of true makes this pass only when the tap stored false.
        assertFalse(prefs.getBoolean("setting_OnAccess", true));
        for (String key : onAccessDependents) {
            assertFalse(key, enabled(setting, key));
        }
        tap(setting, "setting_OnAccess");
        assertTrue(enabled(setting, onAccessDependents));
        // menu_scanner governs adware_flurry alone: setting_Execute stays enabled.
        tap(setting, "menu_scanner");
        assertFalse(enabled(setting, "adware_flurry"));
        assertTrue(enabled(setting, "setting_Execute"));
        tap(setting, "setting_atuo_update");
        assertFalse(enabled(setting, "setting_update_cycle"));

        // What the edit dialogs store, then back.
        ((EditTextPreference) setting.findPreference("setting_update_cycle")).setText("169");
        ((EditTextPreference) setting.findPreference("setting_log_fize")).setText("127");
        back(setting);
        // On back, 169 comes back as 24 and 127 as 1024, while 168 and 0 below are kept as typed.
        assertEquals("24", prefs.getString("setting_update_cycle", null));
        assertEquals("1024", prefs.getString("setting_log_fize", null));

        // The second open is made only once more than 600 ms have passed since the first.
        Phone.waitFor("the tap window", () -> System.currentTimeMillis() - opened > 600);
        setting = open(6, Setting.class);
        ((EditTextPreference) setting.findPreference("setting_update_cycle")).setText("168");
        ((EditTextPreference) setting.findPreference("setting_log_fize")).setText("0");
        back(setting);
        assertEquals("168", prefs.getString("setting_update_cycle", null));
        assertEquals("0", prefs.getString("setting_log_fize", null));
        // An empty size would keep the logs tab from loading: it is reset too.
        ((EditTextPreference) setting.findPreference("setting_log_fize")).setText("");
        back(setting);
        assertEquals("1024", prefs.getString("setting_log_fize", null));
    }
}
