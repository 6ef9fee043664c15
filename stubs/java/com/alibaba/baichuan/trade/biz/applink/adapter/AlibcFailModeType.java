// Stand-in for the Alibaba Baichuan trade SDK, written for this app: what to do when the Taobao app
// cannot be opened. The stand-in always reports the failure to the callback.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpDOWNLOAD
}
