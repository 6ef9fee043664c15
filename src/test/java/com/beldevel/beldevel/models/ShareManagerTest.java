/*
 * Drives the share board on MainActivity's more tab against the LocalServer deals server. choose
 * opens the board from shareEntrance, clicks the named entry and drains the main looper. The test
 * checks the order of the entries, the copy-link path with its clipboard text and toast, and the
 * tds counter in BaseinfoManager.getStarParas. That counter rises only when a send to
 * com.tencent.mm is actually started as ACTION_SEND. tearDown stops the server the test started.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.beldevel.beldevel.LocalServer;
import com.beldevel.beldevel.R;
import com.beldevel.beldevel.server.DealsServer;
import com.beldevel.beldevel.ui.MainActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private DealsServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boardCopiesLinkAndCountsFinishedShares() {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the more tab and idling the main looper lets the tab's views, including
        // shareEntrance, exist before any click.
        activity.mBottomNavigationView.setSelectedItemId(R.id.moretab);
        shadowOf(Looper.getMainLooper()).idle();

        CharSequence[] words = choose("复制链接");
        assertEquals(Arrays.asList("微信", "朋友圈", "微信收藏", "QQ", "QQ空间", "复制链接"), Arrays.asList(words));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text ends with a fixed share phrase and the app link; the title in front of
        // them is not fixed here.
        assertTrue(copied, copied.endsWith(" - 实时同步全网折扣 https://app.example/d/"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        choose("微信");
        // Without com.tencent.mm installed, choosing it starts nothing and tds stays at 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(BaseinfoManager.getStarParas(activity).contains("&tds=0&"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        choose("微信收藏");
        // Once the package is installed, the favourites entry opens com.tencent.mm but still
        // leaves tds at 0.
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(BaseinfoManager.getStarParas(activity).contains("&tds=0&"));
        choose("微信");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // Only the started send counts, raising tds from 0 to 1.
        assertTrue(BaseinfoManager.getStarParas(activity).contains("&tds=1&"));
    }

    /**
     * The items are read before each click, so the index follows the board's current order.
     * indexOf gives -1 if the word is not on the board.
     */
    private CharSequence[] choose(String word) {
        activity.findViewById(R.id.shareEntrance).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] words = shadowOf(board).getItems();
        shadowOf(board).clickOnItem(Arrays.asList(words).indexOf(word));
        shadowOf(Looper.getMainLooper()).idle();
        return words;
    }
}
