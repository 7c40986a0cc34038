package ir.bellenor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad service's landing activity, which can't be had. DirectAdTask and
 * NotificationAd start it with the extras pn, AutoInstall, isDirect and event_; it only shows the
 * advertised package name.
 */
public class MyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("pn"));
        setContentView(view);
    }
}
