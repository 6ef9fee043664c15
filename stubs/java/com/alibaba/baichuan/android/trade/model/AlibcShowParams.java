// Stand-in for the Alibaba Baichuan trade SDK, written for this app: how a page is shown. The
// stand-in always opens the Taobao app and reports a failure to the callback, so the settings are
// taken and not used.
package com.alibaba.baichuan.android.trade.model;

import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

public class AlibcShowParams {

    public void setOpenType(OpenType openType) {
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }

    public void setNativeOpenFailedMode(AlibcFailModeType mode) {
    }
}
