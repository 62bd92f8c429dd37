/*
 * Declares what a pay channel implements: starting a payment from an activity with a handler and
 * channel, goods and string data, plus a goods-list flag.
 */
package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import android.os.Handler;

import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

public interface IAPBasePayChannel {
	abstract void gotoPay(Activity activity, Handler handler, ChannelItem channelItem, GoodsItem goodsItem, String info, String extra, boolean flag);
	abstract boolean hasGoodsList();
}
