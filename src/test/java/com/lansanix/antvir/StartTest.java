/*
 * Launches the app and waits for the background service. It then prints a text dump of home's
 * status line, every menu row and every tab title, and saves the drawn main window as a PNG.
 * Printing and saving come before the assertions, so the dump and the picture are there even when
 * a check fails.
 */
package com.lansanix.antvir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lansanix.antvir.host.Phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a phone would, prints its home tab and saves a picture of the main
 * window as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void start() throws Exception {
        ActivityMain main = Phone.launch();
        Phone.waitFor("the service", () -> BackgroundService.instance != null);

        StringBuilder out = new StringBuilder();
        TextView status = (TextView) ActivityHome.instance.findViewById(R.id.tvStatus);
        out.append("status: ").append(status.getText()).append('\n');
        ListView menu = (ListView) ActivityHome.instance.findViewById(R.id.lvApps);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Descriptions can span lines; each newline becomes " / ", so every row prints on one
            // line.
            out.append("menu ").append(i).append(": ")
                    .append(((TextView) row.findViewById(R.id.tvMenu)).getText()).append(" - ")
                    .append(((TextView) row.findViewById(R.id.tvDescription)).getText().toString().replace("\n", " / "))
                    .append('\n');
        }
        TabWidget tabs = ActivityMain.tabHost.getTabWidget();
        out.append("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
        }
        System.out.println(out);

        View window = main.getWindow().getDecorView();
        // Math.max keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height, which a window not yet laid out would have.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the directory the tests run in.
        File png = new File("target/home.png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("picture: " + png.getAbsolutePath());

        assertEquals(main.getString(R.string.app_name), status.getText().toString());
        // Seven home rows and seven tabs; the other tests address the tabs by index 0 to 6.
        assertEquals(7, menu.getAdapter().getCount());
        assertEquals(7, tabs.getTabCount());
        // The whole dump is the failure message, so a missing fast-scan text shows what was
        // printed instead.
        assertTrue(out.toString(), out.toString().contains(main.getString(R.string.FastScan)));
        assertTrue(png.length() > 0);
    }
}
