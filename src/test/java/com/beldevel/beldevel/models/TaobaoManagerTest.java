/*
 * Checks TaobaoManager's link classifiers and item-id extractors. Each takes a plain string, null
 * included. Failed extractions return the empty string rather than null.
 */
package com.beldevel.beldevel.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaobaoManagerTest {
    @Test
    public void linkTestsTellItemsUlandAndOtherTaobaoPagesApart() {
        assertTrue(TaobaoManager.isTaobaoItemLink("https://detail.tmall.com/item.htm?id=1"));
        // The host alone does not make an item link; this markets path does not count.
        assertFalse(TaobaoManager.isTaobaoItemLink("https://www.taobao.com/markets/item"));
        assertFalse(TaobaoManager.isTaobaoItemLink(null));

        assertTrue(TaobaoManager.isTaobaoUlandItemLink("https://uland.taobao.com/item/edetail?id=ab-1"));
        // A uland link counts only when it carries an id parameter.
        assertFalse(TaobaoManager.isTaobaoUlandItemLink("https://uland.taobao.com/item/edetail?e=x"));

        assertTrue(TaobaoManager.isTaobaoAnyLink("https://s.click.taobao.com/t?e=1"));
        assertTrue(TaobaoManager.isTaobaoAnyLink("https://brand.tmall.com"));
        // isTaobaoAnyLink also accepts share text that contains the fo_tb marker, not only URLs.
        assertTrue(TaobaoManager.isTaobaoAnyLink("tb code fo_tb 123"));
        // A Taobao URL inside another host's query does not count. Neither does a plain item page,
        // which is left to the clean-page check.
        assertFalse(TaobaoManager.isTaobaoAnyLink("https://h.test/?to=https://s.click.taobao.com/t"));
        assertFalse(TaobaoManager.isTaobaoAnyLink("https://item.taobao.com/item.htm?id=1"));

        // The redirect host counts as any-link but not as a clean page, so the two checks do not
        // overlap on these inputs.
        assertFalse(TaobaoManager.isTaobaoCleanPageLink("https://s.click.taobao.com/t?e=1"));
        assertTrue(TaobaoManager.isTaobaoCleanPageLink("https://item.taobao.com/item.htm?id=1"));
        assertTrue(TaobaoManager.isTaobaoCleanPageLink("https://h5.m.taobao.com/awp/core/detail.htm?id=1"));
        // The h5 detail page is clean only when it carries an id.
        assertFalse(TaobaoManager.isTaobaoCleanPageLink("https://h5.m.taobao.com/awp/core/detail.htm"));
    }

    @Test
    public void itemIdComesFromTheIdParameter() {
        assertEquals("123", TaobaoManager.getTaobaoItemidFromUrl("https://item.taobao.com/item.htm?id=123&x=1"));
        // Only an exact id key matches: xid is skipped, and the first id wins over the later id=7.
        assertEquals("456", TaobaoManager.getTaobaoItemidFromUrl("https://item.taobao.com/item.htm?xid=9&spm=a&id=456&id=7"));
        // Item ids must be all digits; otherwise the result is empty, as it is for null.
        assertEquals("", TaobaoManager.getTaobaoItemidFromUrl("https://item.taobao.com/item.htm?id=ab1"));
        assertEquals("", TaobaoManager.getTaobaoItemidFromUrl(null));
        // Uland ids may contain letters and hyphens, and a missing id gives the empty string.
        assertEquals("ab-12", TaobaoManager.getTaobaoUlandItemidFromUrl("https://uland.taobao.com/item/edetail?xid=q&id=ab-12&k=1"));
        assertEquals("", TaobaoManager.getTaobaoUlandItemidFromUrl("https://uland.taobao.com/item/edetail?k=1"));
    }
}
