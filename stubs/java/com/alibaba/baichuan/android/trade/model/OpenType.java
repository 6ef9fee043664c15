// Stand-in for the Alibaba Baichuan trade SDK, written for this app: where a page opens. Auto opens
// it in the Taobao app.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto
}
