package com.lansanix.antvir.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host: empty shadows that replace Robolectric's own shadows of the tab classes, so the real
 * TabActivity, TabHost and TabSpec code runs and tabs start their activities as on a phone.
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Act extends ShadowActivity {
    }
}
