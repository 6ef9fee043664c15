/*
 * Receives the result of a Baichuan trade flow. onTradeSuccess logs that a callback arrived, then
 * branches on whether the result type is the cart type or the pay type; onFailure receives an
 * error code and a message.
 */
package com.beldevel.beldevel.models;

import android.util.Log;

import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class BcTradeCallback implements AlibcTradeCallback {
    @Override
    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
        Log.v("asd", "Baichuan callback catched.");
        if (alibcTradeResult.resultType.equals(AlibcResultType.TYPECART)) {
        } else if (alibcTradeResult.resultType.equals(AlibcResultType.TYPEPAY)){
        }
    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
