/*
 * Checks that WXEntryActivity, WBShareActivity and BackCallActivity resolve through the package
 * manager, which only knows manifest declarations. It also checks that a browsable VIEW intent
 * with the app's back scheme reaches BackCallActivity, and that BackCallActivity finishes as soon
 * as it is set up.
 */
package com.beldevel.beldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.beldevel.beldevel.externals.wxapi.WXEntryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallbackActivitiesTest {
    @Test
    public void callbackScreensAreDeclaredAndBackCallCloses() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        for (Class<?> screen : new Class<?>[]{WXEntryActivity.class, WBShareActivity.class, BackCallActivity.class}) {
            // resolveActivity returns null for an undeclared class, so a missing declaration fails
            // here with a NullPointerException.
            assertEquals(screen.getName(),
                    pm.resolveActivity(new Intent(context, screen), 0).activityInfo.name);
        }
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("com.beldevel.beldevel://back"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent carries BROWSABLE just as a link opened from a browser would, so the match
        // depends on the filter accepting that category.
        assertEquals(new ComponentName(context, BackCallActivity.class), back.resolveActivity(pm));

        assertTrue(Robolectric.buildActivity(BackCallActivity.class, back).setup().get().isFinishing());
    }
}
