// Stand-in for the Alibaba Baichuan trade SDK, written for this app: the result of a finished trade.
// Trades happen inside the Taobao app, out of this stand-in's sight, so it never makes one.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

    public AlibcResultType resultType;
}
