// Stand-in for the Alibaba Baichuan trade SDK, written for this app: a Taobao item page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    public String getUrl() {
        return "https://item.taobao.com/item.htm?id=" + itemId;
    }
}
