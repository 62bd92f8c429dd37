/*
 * Sends a user's feedback text to a server as an HTTP GET whose URL carries app, device and login
 * details. The constructor initializes IMConfig and IMLogin and creates the HTTP client. send
 * builds the URL on the caller's thread, then posts the request to the IMHandlerThread handler.
 * The request's success or failure is only logged.
 */
package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.feedback.base.FeedbackDeprecateBase;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class Feedback extends FeedbackDeprecateBase {
	private AsyncHttpClient asyncHttpClient;
	private Context mContext;

	public Feedback(Context context) {
		super();

		// These must run before constructFeedbackRequestURL, which reads the feedback game id and
		// the login result from them.
		IMConfig.initialize(context);
		IMLogin.initialize(context);
		asyncHttpClient = new AsyncHttpClient(false, 80, 443);
		this.mContext = context;
	}

	private String constructFeedbackRequestURL(String feedbackContent) {
		FeedbackInfo feedback = new FeedbackInfo();
		try {
			String packageName = mContext.getPackageName();
			// If the package lookup fails, the catch skips every setter below, and an empty
			// FeedbackInfo is still turned into the URL.
			int versionCode = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			IMLoginResult loginResult = IMLogin.getLoginResult();

			feedback.setGameID(IMConfig.getFeedbackGameId());
			// With no login result, or nobody logged in, the openId is empty.
			feedback.setOpenID(loginResult == null || loginResult.openId == null ? "" : loginResult.openId);
			feedback.setOs(Build.VERSION.RELEASE);
			feedback.setPlatform("Android");
			// The text is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". A null text sends an
			// empty question.
			feedback.setQuestion(feedbackContent == null ? "" : URLEncoder.encode(feedbackContent, "UTF-8"));
			feedback.setType(Build.MODEL);
			feedback.setVersion(versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Whatever FeedbackInfo.toString returns is used as the request URL.
		return feedback.toString();
	}

	public void send() {
		// Sends feedback with no text, which gives an empty question field.
		send(null);
	}

	@Override
	public void send(String feedbackContent) {
		// The URL is built here, before the null checks, so build errors surface on the caller's
		// thread.
		final String url = constructFeedbackRequestURL(feedbackContent);
		// With no client or context, nothing is sent and no error is reported.
		if (null != asyncHttpClient && null != mContext) {
			IMHandlerThread.getHandler().post(new Runnable() {

				@Override
				public void run() {
					asyncHttpClient.get(mContext, url, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							IMLogger.d("Feedback success");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							IMLogger.d("Feedback error :" + error.getMessage());
						}

					});
				}

			});
		}
	}
}
