/*
 * Covers small model rules. DealItem derives its item type from its paratitle. ColorUtils has two
 * colour-pair parsers, each with its own fallback. AppChecker returns a decimal bit mask of
 * installed packages. SavedItem joins whichever info parts are set.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    @Test
    public void itemTypeFollowsParatitle() {
        DealItem item = new DealItem();
        assertEquals(0, item.getItemType());
        // Matching is case-sensitive. Only the upper-case markers map to 2 through 5, "null" and
        // null act like no title, and any other text, including lower-case "inside", gives 1.
        String[] titles = {null, "null", "INSIDE", "ONLYTITLE", "UPDATETIP", "INFOHEAD", "inside"};
        int[] types = {0, 0, 2, 3, 4, 5, 1};
        for (int i = 0; i < titles.length; i++) {
            item.setParatitle(titles[i]);
            assertEquals(titles[i], types[i], item.getItemType());
        }
    }

    @Test
    public void colorsFallBackOnBadInput() {
        // The input is two six-digit hex values joined by one underscore. Each becomes an opaque
        // colour with 0xFF in the alpha byte, for example 112233 becomes 0xFF112233.
        assertColors(0xFF112233, 0xFFAABBCC, ColorUtils.parseAddFixColor("112233_AABBCC"));
        // Null, a missing or extra part, an empty half and non-hex digits all fall back to black
        // text on a transparent background.
        for (String bad : new String[] {null, "112233", "112233_AABBCC_DDEEFF", "112233_", "GGGGGG_AABBCC"}) {
            assertColors(Color.BLACK, Color.TRANSPARENT, ColorUtils.parseAddFixColor(bad));
        }
        assertColors(0xFF112233, 0xFFAABBCC, ColorUtils.parseTagColor("112233_AABBCC"));
        for (String bad : new String[] {"", "112233_AABBCC_DDEEFF", "112233_XYZ"}) {
            // parseTagColor has its own grey pair as its fallback, which it also uses for the
            // empty string.
            assertColors(0xFF939393, 0xFFF0F0F0, ColorUtils.parseTagColor(bad));
        }
    }

    @Test
    public void installedAppsGiveOneBitEachInListOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("0", AppChecker.checkInstalledApps(ctx));
        install(ctx, "com.jingdong.app.mall");
        // Each package in AppChecker's list owns one bit, and the result is the decimal sum as
        // text. Here 512 stands for com.jingdong.app.mall alone.
        assertEquals("512", AppChecker.checkInstalledApps(ctx));
        install(ctx, "com.tencent.mm");
        install(ctx, "cn.amazon.mShop.android");
        // Adding com.tencent.mm (64) and cn.amazon.mShop.android (1) gives 512 + 64 + 1 = 577.
        assertEquals(String.valueOf(512 + 64 + 1), AppChecker.checkInstalledApps(ctx));
    }

    @Test
    public void fullInfoJoinsOnlyThePartsPresent() {
        SavedItem item = new SavedItem();
        item.setMallName("京东");
        // With only the mall name set, the line has no separator.
        assertEquals("京东", item.getFullInfo());
        item.setPubTime("2022-03-02 00:30:00");
        // The publication time becomes a days-ago count joined with " · ". Only the shape is
        // checked, because the count grows with the current date.
        assertTrue(item.getFullInfo().matches("京东 · \\d+天前发布"));
    }

    private static void assertColors(int text, int background, ColorUtils.ColorPair pair) {
        assertEquals(text, pair.textColor);
        assertEquals(background, pair.backgroundColor);
    }

    private static void install(Context ctx, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }
}
