/*
 * Splits the sdkret string into key-value pairs, builds wallet payment parameters from them and
 * from the current request, and opens the SO6Wallet payment screen. Every failure path posts
 * message 55 with the error tip string id to UIHandler and returns: a missing field, a whole
 * amount of zero or less, an empty user id or any thrown exception. The inner listener is
 * registered before parsing and reports the wallet outcome to the same handler: 54 on success, 55
 * on failure and 29 on cancel.
 */
package com.tencent.midas.oversea.business.payhub.zalo;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APTools;

import java.util.HashMap;

import org.json.JSONObject;

import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;

/**
 * 
 * zalo 支付
 *
 */
public class APZaloPay extends APBasePayChannel {
	/**
	 * These keys are looked up in the parsed sdkret map and must match the parameter names in that
	 * string exactly.
	 */
	private static final String ZaloSignKey = "SignKey";
	private static final String CurrencyType = "CurrencyType";
	private static final String CurrencyAmt = "CurrencyAmt";
	private static final String ZaloAppId = "ZaloAppId";
	private static final String GameId = "GameId";
	@Override
	public void pay(Activity act , JSONObject object)
	{
		HashMap<String, String> desHashMap = new HashMap<String, String>();
		boolean inDeveloping = false;// 开发环境
		MyWalletListener listener = new MyWalletListener();
		// A fresh listener is registered on every pay call, before parsing, so wallet callbacks
		// reach UIHandler.
		SO6Wallet.initialize(listener, inDeveloping);
		try {
			String sdkret = object.getString("sdkret");
			if(!TextUtils.isEmpty(sdkret)){
				String[] paramArray = sdkret.split("\\&");//转码之前的param
			    for(int i = 0 ;i<paramArray.length;i++){
			    	// A pair without a value, such as "a=" or "a", has no index 1 and throws, and
			    	// the catch below turns that into the error message.
			    	String key =paramArray[i].split("\\=")[0];//存的是key
			    	String value =paramArray[i].split("\\=")[1];//存的是value
					if(!TextUtils.isEmpty(key)){
			    		desHashMap.put(key, value);		
			    	}
				}
				String userID;
				String gameID = desHashMap.get(GameId);
				String serverID = APPayMananger.singleton().getCurBaseRequest().zoneId;
				String itemID = mGoodsItem.productid;
				String appTransID = mBillNo;
				String addInfo = "offerid=" + APPayMananger.singleton().getCurBaseRequest().offerId;
				addInfo = APTools.urlEncode(addInfo, 1);
				String SignKey = desHashMap.get(ZaloSignKey);
				// Integer division drops the remainder, so CurrencyAmt 250 gives 2 and 99 gives 0,
				// which fails the check below; a missing or non-numeric value throws into the
				// catch.
				int yuan = Integer.parseInt(desHashMap.get(CurrencyAmt))/100;
				if(yuan<=0){
					Message msg = UIHandler.obtainMessage();
					msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
							.getApplicationContext(), "unipay_pay_error_tip");
					msg.what = 55;
					UIHandler.sendMessage(msg);
					return;
				}
				String amount = yuan+"";
				userID=APPayMananger.singleton().getCurBaseRequest().extendInfo.userExtend;//必填
				// This is parsed before the user id check, so a bad ZaloAppId value fails through
				// the catch even when userID is set.
				Long zaloAppID = Long.parseLong(desHashMap.get(ZaloAppId)) ;
				if(TextUtils.isEmpty(userID))
				{
					Message msg = UIHandler.obtainMessage();
					msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
							.getApplicationContext(), "unipay_pay_error_tip");
					msg.what = 55;
					UIHandler.sendMessage(msg);
					return;
				}
				APLog.i("params", "userID:"+userID+"\n"
						+"gameID:"+gameID+"\n"
						+"serverID:"+serverID+"\n"
						+"amount:"+amount+"\n"
						+"itemID:"+itemID+"\n"
						+"appTransID:"+appTransID+"\n"
						+"zaloAppID:"+zaloAppID+"\n"
						+"addInfo:"+addInfo);
				// Control passes to the wallet, and the outcome arrives later through
				// MyWalletListener rather than as a return value.
				SO6Wallet.show(act, userID, gameID, serverID, amount, itemID, appTransID, addInfo, SignKey, zaloAppID);
				return;
			}else
			{
				APLog.i("url2Map", "url后参数为空");
				Message msg = UIHandler.obtainMessage();
				msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
						.getApplicationContext(), "unipay_pay_error_tip");
				msg.what = 55;
				UIHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			// JSON, number-format and index errors all end here and get the same error message as
			// the explicit checks.
			APLog.w("url2Map", e.toString());
			Message msg = UIHandler.obtainMessage();
			msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
					.getApplicationContext(), "unipay_pay_error_tip");
			msg.what = 55;
			UIHandler.sendMessage(msg);
			return;
		}
	}
	
	private class MyWalletListener implements SO6WalletListener{

		@Override
		public void onWalletSuccess() {
			APLog.i("APZaloPay", "pay success");
			UIHandler.sendEmptyMessage(54);
		}

		@Override
		public void onWalletFailure() {
			APLog.i("APZaloPay", "pay failure");
			// Message.obtain() leaves the target unset, and sendMessage sets it to UIHandler.
			Message msg = Message.obtain();
			msg.what = 55;
			msg.obj = APCommMethod.getStringId(APPayMananger.singleton()
					.getApplicationContext(), "unipay_pay_error_tip");
			UIHandler.sendMessage(msg);
		}

		@Override
		public void onWalletCancelled() {
			APLog.i("APZaloPay", "pay canceled");
			UIHandler.sendEmptyMessage(29);
		}
		
	}
}
