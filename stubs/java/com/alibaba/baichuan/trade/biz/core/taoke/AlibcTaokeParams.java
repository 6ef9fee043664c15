// Stand-in for the Alibaba Baichuan trade SDK, written for this app: the affiliate ids of a request.
// The Taobao app is opened on the plain page link, so they are taken and not sent.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {

    public String adzoneid;
    public Map<String, String> extraParams;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }

    public void setPid(String pid) {
    }
}
