// Stand-in for the Alibaba Baichuan trade SDK, written for this app: what a finished trade was.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART, TYPEPAY
}
