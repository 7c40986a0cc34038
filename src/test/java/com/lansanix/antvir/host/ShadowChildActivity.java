package com.lansanix.antvir.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host: Robolectric's ShadowActivity answers getParent() from a field of its own, which stays null
 * for the activities an ActivityGroup embeds. On a phone it is the group: answer the real parent.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
