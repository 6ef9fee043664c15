/*
 * Checks KeplerManager's static URL rules on the Robolectric application context. It covers
 * whether a link may open through Kepler, whether it is a clean JD page, how the u parameter of a
 * to.php wrapper is read back, and how addOuterJumpLink wraps a link under a given root. The
 * Kepler and clean-page answers depend on the package manager. Tests that expect true first
 * register com.jingdong.app.mall through installJdApp, and Robolectric clears that registration
 * between tests.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeplerManagerTest {
    private static final String ITEM = "https://item.jd.com/100.html";
    /**
     * WRAPPED is ITEM percent-encoded into the u parameter of to.php under the test root, which is
     * exactly the form addOuterJumpLink builds and extractUrlParamFrom decodes back.
     */
    private static final String WRAPPED = "https://www.deals.example/to.php?u=https%3A%2F%2Fitem.jd.com%2F100.html";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void onlyPlainJdLinksOpenWithKeplerAndOnlyWithTheJdApp() {
        // Before the package is installed, both checks are false even for a plain item link.
        assertFalse(KeplerManager.canBeOpenedWithKepler(ITEM, ctx));
        assertFalse(KeplerManager.isJdCleanPage(ITEM, ctx));

        installJdApp();
        assertTrue(KeplerManager.canBeOpenedWithKepler(ITEM, ctx));
        assertTrue(KeplerManager.canBeOpenedWithKepler(WRAPPED, ctx));
        assertFalse(KeplerManager.canBeOpenedWithKepler(null, ctx));
        assertFalse(KeplerManager.canBeOpenedWithKepler("https://www.example.com/p", ctx));
        // A JD host that only appears inside a query value does not count, unless the link is a
        // to.php wrapper carrying it in u. The ccc-x and re.m hosts are rejected even as direct
        // links.
        assertFalse(KeplerManager.canBeOpenedWithKepler("https://www.deals.example/detail.php?from=item.jd.com", ctx));
        assertFalse(KeplerManager.canBeOpenedWithKepler("https://union.test/go?url=https://item.jd.com/100.html", ctx));
        assertFalse(KeplerManager.canBeOpenedWithKepler("https://ccc-x.jd.com/dsp/nc?ext=1", ctx));
        assertFalse(KeplerManager.canBeOpenedWithKepler("https://re.m.jd.com/list", ctx));
    }

    @Test
    public void cleanPagesAreSeenThroughToPhpWrappers() {
        installJdApp();
        assertTrue(KeplerManager.isJdCleanPage(WRAPPED, ctx));
        assertTrue(KeplerManager.isJdCleanPage("https://coupon.m.jd.com/c?key=1", ctx));
        assertFalse(KeplerManager.isJdCleanPage("https://www.jd.com/", ctx));
        assertEquals(ITEM, KeplerManager.extractUrlParamFrom(WRAPPED));
        // A link without a u parameter yields the empty string, not null.
        assertEquals("", KeplerManager.extractUrlParamFrom(ITEM));
    }

    @Test
    public void outerJumpLinkWrapsListedJdPagesOnce() {
        String root = "https://www.deals.example";
        assertEquals(WRAPPED, KeplerManager.addOuterJumpLink(ITEM, root));
        // Wrapping an already wrapped link returns it unchanged, so repeated calls never nest
        // wrappers.
        assertEquals(WRAPPED, KeplerManager.addOuterJumpLink(WRAPPED, root));
        // A JD page outside the listed kinds, such as the home page, comes back unwrapped.
        assertEquals("https://www.jd.com/", KeplerManager.addOuterJumpLink("https://www.jd.com/", root));
    }

    /**
     * Registers com.jingdong.app.mall with the shadow package manager, with an ApplicationInfo
     * that carries the same package name.
     */
    private void installJdApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.jingdong.app.mall";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }
}
