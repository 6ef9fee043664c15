/*
 * Pins down LinkManager's query-string cleaning. cleanUrlWithDeletingPara drops parameters by key
 * under a numeric mode. decps strips tracking parameters according to the shop host while keeping
 * the ones a link needs, and returns the empty string for input it does not accept.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {
    @Test
    public void deletingParaMatchesKeysByPrefixOrAnywhere() {
        String url = "https://h.test/p?a=utm_1&utm_x=2&x_utm_=3";
        // Mode 1 drops keys that start with the prefix, so utm_x goes but x_utm_ stays. Values
        // such as a=utm_1 never match, because only keys are compared.
        assertEquals("https://h.test/p?a=utm_1&x_utm_=3", LinkManager.cleanUrlWithDeletingPara(url, "utm_", 1));
        // Mode 2 drops keys that contain the prefix anywhere, which removes both utm_x and x_utm_.
        assertEquals("https://h.test/p?a=utm_1", LinkManager.cleanUrlWithDeletingPara(url, "utm_", 2));
        // Any other mode leaves the URL untouched.
        assertEquals(url, LinkManager.cleanUrlWithDeletingPara(url, "utm_", 3));
        // When every parameter is removed the '?' goes too, while the fragment is kept. A key with
        // no '=' still matches.
        assertEquals("https://h.test/p#top", LinkManager.cleanUrlWithDeletingPara("https://h.test/p?utm_x=2&utm_y#top", "utm_", 1));
        assertEquals("https://h.test/p", LinkManager.cleanUrlWithDeletingPara("https://h.test/p", "utm_", 1));
        // Only the text after the '?' is searched, so the same text in the path stays.
        assertEquals("https://h.test/a&utm_x/p?a", LinkManager.cleanUrlWithDeletingPara("https://h.test/a&utm_x/p?a&utm_x", "utm_", 1));
    }

    @Test
    public void decpsCleansEachKindOfShopLink() {
        assertEquals("", LinkManager.decps(null));
        // A link without a scheme yields the empty string, just like null.
        assertEquals("", LinkManager.decps("item.jd.com/1.html?utm_source=x"));
        // JD item .html pages lose the whole query and the fragment, whereas the product path on
        // the next line keeps non-tracking parameters such as cu.
        assertEquals("https://item.jd.com/100.html", LinkManager.decps("https://item.jd.com/100.html?utm_source=x&cu=true#c"));
        assertEquals("https://item.jd.com/product/100?cu=true", LinkManager.decps("https://item.jd.com/product/100?utm_source=x&cu=true"));
        assertEquals("https://www.jd.com/list?cat=1", LinkManager.decps("https://www.jd.com/list?utm_source=x&cat=1&clickid=9"));
        // For Taobao item pages only id survives; spm, ali_trackid and pid are dropped.
        assertEquals("https://item.taobao.com/item.htm?id=123",
                LinkManager.decps("https://item.taobao.com/item.htm?spm=a1.b&id=123&ali_trackid=2&pid=mm_1"));
        // On the s.click host pid is kept, and only union_lens is dropped.
        assertEquals("https://s.click.taobao.com/t?e=m%3D2&pid=mm_1",
                LinkManager.decps("https://s.click.taobao.com/t?e=m%3D2&pid=mm_1&union_lens=x"));
        assertEquals("https://a.m.taobao.com/i.htm?itemId=1", LinkManager.decps("https://a.m.taobao.com/i.htm?itemId=1&e=x"));
        // On any other host only utm_ and affiliate keys go; spm stays there.
        assertEquals("https://shop.test/p?q=1&spm=a", LinkManager.decps("https://shop.test/p?utm_medium=m&q=1&xaffiliateId=5&spm=a"));
    }
}
