/*
 * Runs one purchase as a chain of messages on its own handler. gotoPay stores the context and
 * goods and posts 30, and each later step (init, prePay, order, pay, an optional provide, then
 * postPay) ends by posting a code whose case starts the next step. Subclasses override the steps.
 * The defaults here only post the next success code, and pay does nothing. Three HTTP observers
 * turn the order, provide and reprovide responses into handler messages. Final outcomes go to the
 * caller's hub handler: 16 for finish, 17 for error, 22 for cancel, and 1 or 2 for certain server
 * result codes.
 */
package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;
import com.tencent.midas.oversea.api.request.APMidasMonthRequest;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APTypeChange;
import com.tencent.midas.oversea.comm.APUICommonMethod;
import com.tencent.midas.oversea.data.channel.APPayInfo;
import com.tencent.midas.oversea.data.channel.APPayReceipt;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.APNetworkManager;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;
import com.tencent.midas.oversea.network.modle.APOverSeaOrderAns;

import org.json.JSONObject;

public abstract class APBasePayChannel implements IAPBasePayChannel {
	private static final String LOGTAG = APBasePayChannel.class.getSimpleName();
	/**
	 * When true, errors are shown in a dialog on the activity instead of being sent to the hub as
	 * 17, and a cancel sends nothing to the hub.
	 */
	private boolean mHasMall;
	private Activity mActivity;
	protected ChannelItem	mChannelItem = null;
	protected GoodsItem 		mGoodsItem = null;

	protected String			mCountry;
	protected String			mCurrency;
	protected String			currency_amt;
	protected String			mBillNo;
	protected JSONObject		mInfo;
	protected Context				mContext;

	/**
	 * Set only by gotoPay, so gotoPay must run before any step that reports to the hub.
	 */
	private Handler				mPayHubHandler = null;
	/**
	 * Counts queries in case 57 and is reset by case 30. The test is strictly greater than
	 * MAX_QUERY_COUNT, so counts 0 through 5 each run a query, and the seventh 57 (count 6) takes
	 * the max branch.
	 */
	private int					mQueryCount = 0;
	private final int			MAX_QUERY_COUNT = 5;

	/**
	 * Set by case 48 after a successful reprovide. Cases 51 and 52 then restart the flow with 30
	 * instead of reporting finish, and clear it again.
	 */
	private boolean 			mIsRestore = false;

	// Drives the pay flow: init -> prePay -> order -> pay -> provide -> postPay
	protected Handler UIHandler = new  Handler(new Handler.Callback() {  
        @Override  
        public boolean handleMessage(Message msg) {
        	// The Handler was built without a Looper, so it binds to the looper of the thread that
        	// created this object. Every case returns true, so no message falls through to
        	// handleMessage overrides.
        	switch (msg.what) {
			case 31:
				APLog.i(LOGTAG, "init success");
				prePay();
				break;
			case 32:
				APUICommonMethod.dismissWaitDialog();
				handleCommError(msg);
				APLog.i(LOGTAG, "init error");
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "initerr");
				break;
			// The APPayInfo is optional. A null one reaches order, which then sends an empty
			// amount and the stored currency.
			case 34:
				APLog.i(LOGTAG, "get goods success");
				APPayInfo info = null;
				if (msg.obj != null) {
					info = (APPayInfo) msg.obj;
				}
				order(info);
				break;
			case 35:
				dispose();
				APUICommonMethod.dismissWaitDialog();
				handleCommError(msg);
				APLog.i(LOGTAG, "get goods error:" + msg.obj);
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "prepayerr_" + msg.obj);
				break;
			// mInfo was filled by mOrderObserver just before it posted 37, so pay receives the
			// server's order info.
			case 37:
				APLog.i(LOGTAG, "get order success");
				APUICommonMethod.dismissWaitDialog();
				pay(mActivity, mInfo);
				break;
			case 38:
				dispose();
				APUICommonMethod.dismissWaitDialog();
				handleCommError(msg);
				APLog.i(LOGTAG, "get order error" + msg.obj);
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "ordererr_" + msg.obj);
				break;
			// If the subclass provides through the SDK, the receipt goes to provide, which reads
			// its fields, so it must be present. Otherwise success goes straight to the hub. arg1
			// falls back to the goods count when the message's arg1 is 0: for example, arg1 0 with
			// num "60" gives 60. arg2 is -1 and obj is the channel id.
			case 54:
				APLog.i(LOGTAG, "pay success sdk provide:" + isSDKProvide());
				if (isSDKProvide()) {
					APUICommonMethod.showWaitDialog(mActivity,
							APCommMethod.getStringId(mActivity,"unipay_waiting"), false, null);
					APPayReceipt providerec = null;
					if (msg.obj != null) {
						providerec = (APPayReceipt) msg.obj;
					}
					provide(providerec);
				} else {
					APUICommonMethod.dismissWaitDialog();			
					dispose();
					Message succ = mPayHubHandler.obtainMessage();
					succ.what = 16;
					if (msg.arg1 == 0 && mGoodsItem != null) {					
						succ.arg1 = APTypeChange.StringToInt(mGoodsItem.num);
					} else {
						succ.arg1 = msg.arg1;
					}
					succ.arg2 = -1;
					succ.obj = mChannelItem.id;
					mPayHubHandler.sendMessage(succ);
	               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
	            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "paysucc");			
				}
				break;
			case 55:
				dispose();
				APUICommonMethod.dismissWaitDialog();
				handleCommError(msg);
				APLog.i(LOGTAG, "pay error:" + msg.obj);
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "payerr_" + msg.obj);
				break;
			// The hub hears of the cancel only when there is no mall. With a mall, only the dialog
			// is closed and the event is reported.
			case 29:
				APLog.i(LOGTAG, "cancel");
				dispose();
				APUICommonMethod.dismissWaitDialog();
				if (!mHasMall) {
					Message cancel = mPayHubHandler.obtainMessage();
					cancel.arg1 = -1;
					cancel.obj = msg.obj;
					cancel.what = 22;
					mPayHubHandler.sendMessage(cancel);
				}
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "cancel");
				break;
			// Provide succeeded on the server, so the flow moves on to postPay.
			case 45:
				APLog.i(LOGTAG, "consume");
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "providesucc");
				postPay();
				break;
			case 46:
				APLog.i(LOGTAG, "provide error");
				dispose();
				handleCommError(msg);
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "provideerr_" + msg.obj);
				break;
			// On a restore pass, the whole flow starts again from init through 30. Otherwise
			// finish goes to the hub with arg2 0 and no channel id. Here the arg1 fallback uses
			// Integer.parseInt, so mGoodsItem must be set and num must be numeric.
			case 51:
				APLog.i(LOGTAG, "consume success");
				APUICommonMethod.dismissWaitDialog();
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "postpaysucc");
				if (mIsRestore) {
					dispose();
					mQueryCount = 0;
					mIsRestore = false;
					UIHandler.sendEmptyMessage(30);
				} else {
					dispose();
					//sendFinish
					Message succ = mPayHubHandler.obtainMessage();
					succ.what = 16;
					if (msg.arg1 == 0) {					
						succ.arg1 = Integer.parseInt(mGoodsItem.num);
					} else {
						succ.arg1 = msg.arg1;
					}
					succ.arg2 = 0;
					mPayHubHandler.sendMessage(succ);
				}
				break;
			// Routed exactly like 51, so a postPay failure still reports finish (16) to the hub or
			// restarts a restore. It is never reported as an error.
			case 52:
				APLog.i(LOGTAG, "consume error");
				APUICommonMethod.dismissWaitDialog();
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "postpayerr_" + msg.obj);
				if (mIsRestore) {
					dispose();
					mQueryCount = 0;
					mIsRestore = false;
					UIHandler.sendEmptyMessage(30);
				} else {
					dispose();
					//sendFinish
					Message succ = mPayHubHandler.obtainMessage();
					succ.what = 16;
					if (msg.arg1 == 0) {					
						succ.arg1 = Integer.parseInt(mGoodsItem.num);
					} else {
						succ.arg1 = msg.arg1;
					}
					succ.arg2 = 0;
					mPayHubHandler.sendMessage(succ);
				}
				break;
			// In the max branch, errfh is built but never sent, and the error reaches the hub
			// through handleCommError instead. Below the limit, the query runs and only then is
			// the count raised.
			case 57:
				if (mQueryCount > MAX_QUERY_COUNT) {
					Message errfh = mPayHubHandler.obtainMessage();
					errfh.arg1 = -1;
					errfh.obj = msg.obj;
					errfh.what = 17;								

					dispose();
					APUICommonMethod.dismissWaitDialog();
					handleCommError(msg);
					APLog.i(LOGTAG, "pay query time max");
	               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
	            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "queryerr_" + msg.obj);
				} else {
					APUICommonMethod.showWaitDialog(mActivity,
							APCommMethod.getStringId(mActivity,"unipay_waiting"), false, null);
					queryPayResult(mActivity);
					mQueryCount++;
					APLog.i(LOGTAG, "pay query mQueryCount:" + mQueryCount);
				}
				break;
			// Resumes a payment with JSON carried in the message rather than the stored mInfo.
			case 42:
				APLog.i(LOGTAG, "recover");
				JSONObject obj = (JSONObject) msg.obj;
                APUICommonMethod.dismissWaitDialog();
				pay(mActivity, obj);
				break;
			// This is the entry and restart point. It resets the query count and calls init with
			// the stored activity, items, country and currency.
			case 30:
				APUICommonMethod.showWaitDialog(mActivity, APCommMethod.getStringId(mActivity,"unipay_waiting"), false, null);
				mQueryCount = 0;			
				init(mActivity, mChannelItem, mGoodsItem, mCountry, mCurrency);
				break;
			// The receipt carries its own bill number, so reprovide does not depend on a current
			// order.
			case 39:
				APLog.i(LOGTAG, "reprovide");
				APUICommonMethod.showWaitDialog(mActivity, APCommMethod.getStringId(mActivity,"unipay_waiting"), false, null);
				APPayReceipt rec = (APPayReceipt) msg.obj;
				reprovider(rec);
				break;
			// Marks this as a restore so that the 51/52 outcome of postPay restarts the flow.
			case 48:
				APLog.i(LOGTAG, "consume");
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "reprovidesucc");
				mIsRestore = true;
				postPay();
				break;
			case 49:
				APLog.i(LOGTAG, "reprovide error");
				dispose();
				handleCommError(msg);
               	APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult",
            			APPayMananger.singleton().getCurBaseRequest().mOldType, null, null, "reprovideerr_" + msg.obj);
				break;
			default:
				break;
			}
			return true;
        }  
    });
	
	/**
	 * With a mall, msg.obj is cast to String and shown, falling back to the default tip when
	 * empty. Without one, the message text is forwarded to the hub as 17 with arg1 -1.
	 */
	private void handleCommError(Message msg) {
		if (mHasMall) {
			String initerrtips = (String) msg.obj;
			if (TextUtils.isEmpty(initerrtips)) {
				initerrtips = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
			}
			APUICommonMethod.showMessageDialog(mActivity, initerrtips);
		} else {
			Message errfh = mPayHubHandler.obtainMessage();
			errfh.arg1 = -1;
			errfh.obj = msg.obj;
			errfh.what = 17;
			mPayHubHandler.sendMessage(errfh);
		}
	}
	
	/**
	 * The default ignores its arguments and reports success at once. An override must eventually
	 * post 31 or 32, or the flow stops.
	 */
	public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String countryCode, String currency){
		UIHandler.sendEmptyMessage(31);
	}

	/**
	 * Posts 34 with no obj, so order receives a null APPayInfo.
	 */
	public void prePay() {
		UIHandler.sendEmptyMessage(34);
	}

	/**
	 * The goods token URL is sent only for request type "bg" and the service code only for
	 * "unimonth". Other types send empty strings, as do missing goods fields. The answer arrives
	 * at mOrderObserver.
	 */
	public void order(APPayInfo addInfo) {
		String goodstokenurl = "";
		String serviceCode = "";
		if(APPayMananger.singleton().getCurBaseRequest().mType.equals("bg")) {
			goodstokenurl = ((APMidasGoodsRequest) APPayMananger.singleton().getCurBaseRequest()).goodsTokenUrl;
		}
		if(APPayMananger.singleton().getCurBaseRequest().mType.equals("unimonth")) {
			serviceCode = ((APMidasMonthRequest) APPayMananger.singleton().getCurBaseRequest()).serviceCode;
		}
		APNetworkManager.getInstance().overSeanOrder(addInfo == null?"":addInfo.amount, mGoodsItem != null ? mGoodsItem.num : "",
				addInfo == null?mCurrency:addInfo.currency, mCountry, mChannelItem.id, 
				mGoodsItem != null ? mGoodsItem.productid : "", mGoodsItem != null ? mGoodsItem.productType : "", serviceCode, goodstokenurl, mOrderObserver);	
	}

	/**
	 * Left empty. A subclass must start the channel's payment and post 54, 55 or 29.
	 */
	public void pay(Activity act, JSONObject obj) {
		
	}

	/**
	 * The default posts 54 with arg1 0 and no receipt.
	 */
	public void queryPayResult(Activity act) {
		UIHandler.sendEmptyMessage(54);
	}

	/**
	 * Sends a first-time provide (flag false) with the bill number and currency stored from the
	 * order answer. It needs mGoodsItem and rec to be non-null.
	 */
	public void provide(APPayReceipt rec) {
		APNetworkManager.getInstance().overSeanProvider(false, mCurrency, mCountry, mChannelItem.id, 
				mGoodsItem.num, mBillNo, rec.receipt, rec.receipt_sig, mProvideObserver);
	}

	/**
	 * The default posts 51 with arg1 0, so the finish message takes its count from the goods item.
	 */
	public void postPay() {
		UIHandler.sendEmptyMessage(51);
	}

	/**
	 * Sends a provide with flag true, an empty goods count and the receipt's own bill number.
	 */
	public void reprovider(APPayReceipt rec) {
		APNetworkManager.getInstance().overSeanProvider(true, mCurrency, mCountry, mChannelItem.id, 
				"", rec.billno, rec.receipt, rec.receipt_sig, mReProvideObserver);
	}

	/**
	 * A false result makes case 54 report success directly without calling provide.
	 */
	protected boolean isSDKProvide(){
		return false;
	}

	/**
	 * Only stores state, resets the restore flag and posts 30. Every step after this runs
	 * asynchronously on UIHandler.
	 */
	@Override
	public void gotoPay(Activity context, Handler payHanlder, ChannelItem channelItem, GoodsItem goodsItem, String countryCode, String currency, boolean hasMall) {
		mActivity = context;
		mHasMall = hasMall;
		mContext = context;
		mChannelItem = channelItem;
		mGoodsItem = goodsItem;
		mCountry = countryCode;
		mCurrency = currency;
		mPayHubHandler = payHanlder;
		mIsRestore = false;
		UIHandler.sendEmptyMessage(30);
	}

	@Override
	public boolean hasGoodsList() {
		return true;
	}

	/**
	 * Only dismisses the wait dialog, so calling it more than once, as several cases do, is
	 * harmless.
	 */
	public void dispose() {
		APUICommonMethod.dismissWaitDialog();
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	public Handler getUIHandler(){
		return UIHandler;
	}

	/**
	 * Turns the order response into 37 or 38, or into a hub code for result codes 1018, 1094 and
	 * 1099.
	 */
	private IAPHttpAnsObserver mOrderObserver = new IAPHttpAnsObserver() {
    	public void onError(APBaseHttpAns ans) {		
    		Message errMsg = mPayHubHandler.obtainMessage();
    		errMsg.obj = ans.getResultMessage();
			errMsg.what = 38;
			UIHandler.sendMessage(errMsg);
    	}
    	
    	public void onFinish(APBaseHttpAns ans) {
    		// Codes 1094 and 1099 reach the hub as 2 only when the request key is "getkey".
    		// Otherwise nothing is sent. On success, the server's currency replaces mCurrency, and
    		// provide later sends that value.
    		switch (ans.getResultCode()) {
    		case 1018:
    			mPayHubHandler.sendEmptyMessage(1);
    			return;
    		case 1094:
    		case 1099:
    			if (ans.getHttpReqKey().equals("getkey")) {
					mPayHubHandler.sendEmptyMessage(2);
				}
    			return;
    		case 0:
    			APOverSeaOrderAns oversea = (APOverSeaOrderAns) ans;
    			mBillNo = oversea.getBillno();
    			mInfo = oversea.getInfo();
    			currency_amt = oversea.getAmount();
    			mCurrency = oversea.getCurrentType();
    			UIHandler.sendEmptyMessage(37);
    			return;
    		default:
				Message errMsg = UIHandler.obtainMessage();
				errMsg.obj = ans.getResultMessage();
				errMsg.what = 38;
				UIHandler.sendMessage(errMsg);
    			return;
    		}
    	}
    	
    	// A stopped request is treated as a cancel.
    	public void onStop(APBaseHttpAns ans) {
    		UIHandler.sendEmptyMessage(29);
    	}
    };
    
    /**
     * Turns the provide response into 45 or 46, or into a hub code. Every non-success branch
     * closes the wait dialog first.
     */
    private IAPHttpAnsObserver mProvideObserver = new IAPHttpAnsObserver() {
    	public void onError(APBaseHttpAns ans) {
    		dispose();
    		Message errMsg = UIHandler.obtainMessage();
    		errMsg.obj = ans.getResultMessage();
			errMsg.what = 46;
			UIHandler.sendMessage(errMsg);
    	}
    	
    	public void onFinish(APBaseHttpAns ans) {
    		int retCode = ans.getResultCode();
    		String retMsg = ans.getResultMessage();
    		
			// A non-zero test code replaces the server's code and message, forcing a chosen
			// branch. For example, 1018 sends 1 to the hub.
			if (TestConfig.retCodeProvide != 0) {
				retCode = TestConfig.retCodeProvide;
				retMsg = "test error msg:" + retCode;
				APLog.i("APHttpHandle", "TestConfig");
			}

    		switch (retCode) {
    		case 0:
    			UIHandler.sendEmptyMessage(45);
    			return;
    		case 1018:
    			dispose();
    			mPayHubHandler.sendEmptyMessage(1);
    			return;
    		case 1094:
    		case 1099:
    			if (ans.getHttpReqKey().equals("getkey")) {
    				dispose();
					mPayHubHandler.sendEmptyMessage(2);
				}
    			return;
    		default:
    			dispose();
				Message errMsg = UIHandler.obtainMessage();
				errMsg.obj = retMsg;
				errMsg.what = 46;
				UIHandler.sendMessage(errMsg);
    			return;
    		}
    	}
    	
    	public void onStop(APBaseHttpAns ans) {
    		UIHandler.sendEmptyMessage(29);
    	}
    };
    
    /**
     * Turns the reprovide response into 48 or 49. Error messages also carry the result code in
     * arg1.
     */
    private IAPHttpAnsObserver mReProvideObserver = new IAPHttpAnsObserver() {
    	public void onError(APBaseHttpAns ans) {
    		Message errMsg = UIHandler.obtainMessage();
    		errMsg.obj = ans.getResultMessage();
    		errMsg.arg1 = ans.getResultCode();
			errMsg.what = 49;
			UIHandler.sendMessage(errMsg);
    	}
    	
    	public void onFinish(APBaseHttpAns ans) {
    		int retCode = ans.getResultCode();
    		String retMsg = ans.getResultMessage();
    		
			// The same test override as for provide, controlled by its own TestConfig field.
			if (TestConfig.retCodeReProvide != 0) {
				retCode = TestConfig.retCodeReProvide;
				retMsg = "test error msg:" + retCode;
				APLog.i("APHttpHandle", "TestConfig");
			}

    		switch (retCode) {
    		case 0:
    			UIHandler.sendEmptyMessage(48);
    			return;
    		case 1018:
    			dispose();
    			mPayHubHandler.sendEmptyMessage(1);
    			return;
    		case 1094:
    		case 1099:
    			if (ans.getHttpReqKey().equals("getkey")) {
    				dispose();
					mPayHubHandler.sendEmptyMessage(2);
				}
    			return;
    		default:
    			Message errMsg = UIHandler.obtainMessage();
    			errMsg.obj = retMsg;
    			errMsg.arg1 = retCode;
    			errMsg.what = 49;
    			UIHandler.sendMessage(errMsg);
    			return;
    		}
    	}
    	
    	// The dialog is closed here before the cancel is posted. Case 29 also closes it.
    	public void onStop(APBaseHttpAns ans) {
    		dispose();
    		UIHandler.sendEmptyMessage(29);
    	}
    };
}
