/*
 * Launches the app through Phone, stores the settings of three ad kinds in the default
 * SharedPreferences, then starts each ad task and waits on the main looper for what it leaves
 * behind: a popup dialog, an intent for MyActivity carrying extras, and a posted notification.
 * Each wait uses the same preferences, so the popup, direct and notification keys must all be
 * written before the first task is built.
 */
package ir.bellenor;

import static com.lansanix.antvir.host.Phone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lansanix.antvir.ActivityMain;
import com.lansanix.antvir.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad tasks, as the ad service starts them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void adTasks() {
        // The returned ActivityMain is the context handed to the popup, direct and JavaScript
        // tasks below.
        ActivityMain main = Phone.launch();
        // commit writes synchronously, so every key is stored before any task constructor below
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("MY_Popup_duration", "0").putString("MY_Popup_title", "Popup title")
                .putString("MY_Popup_content", "Popup text").putString("MY_Popup_positive_", "Open")
                .putString("MY_Direct_duration", "0").putString("MY_Direct_pn", "com.ad.direct")
                .putString("MY_Direct_AutoInstall", "1")
                .putString("MY_Notif_duration", "0").putString("MY_Notif_pn", "com.ad.notif")
                .putString("MY_Notif_title", "Notif title").putString("MY_Notif_content", "Notif text").commit();

        // Constructing the task is all the test does with it; no reference is kept.
        new PopupAdTask(main, "launch");
        // waitFor idles the main looper every 20 ms for up to 60 s, so a dialog posted from
        // another thread still appears.
        Phone.waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Popup title", shadowOf(popup).getTitle().toString());
        assertEquals("Popup text", shadowOf(popup).getMessage().toString());
        assertEquals("Open", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        new DirectAdTask(main, "launch");
        // A one-element array, because the lambda may only capture effectively final locals; it
        // keeps the intent the condition drained from the queue.
        Intent[] direct = {null};
        Phone.waitFor("the direct ad", () -> (direct[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(MyActivity.class.getName(), direct[0].getComponent().getClassName());
        assertEquals("com.ad.direct", direct[0].getStringExtra("pn"));
        // The preference value "1" for MY_Direct_AutoInstall must arrive as the boolean extra
        // true.
        assertTrue(direct[0].getBooleanExtra("AutoInstall", false));
        assertTrue(direct[0].getBooleanExtra("isDirect", false));
        assertEquals("launch", direct[0].getStringExtra("event_"));

        NotificationManager nm = app().getSystemService(NotificationManager.class);
        new NotificationAd(app(), "launch"); // its image download fails offline
        Notification[] ad = {null};
        // Matching on the title skips any other notification posted meanwhile; peek stores the
        // match in ad while count decides the wait.
        Phone.waitFor("the notification ad", () -> shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "Notif title".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .peek(n -> ad[0] = n).count() > 0);
        assertEquals("Notif text", ad[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        new MyJavascriptInterfaceImpl(main, new MyAdView()).onClick(7, "com.ad.js", 1); // pings and returns
    }
}
