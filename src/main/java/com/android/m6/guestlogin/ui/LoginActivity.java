/*
 * Runs the login screen: a LoginForm reports OAuth completion to LoginListener, which saves the
 * login channel, fetches a profile for non-guest channels, and calls requestLoginNoStoreData to
 * trade the OAuth user ID for a server user ID and session. On success the latest account goes
 * into SharedPreferences, and onSucessful stores the session, posts tracking data and asks the
 * server whether a promotion popup should show. Success reaches callers only through
 * M6_LoginManager.observers, after which the activity finishes. Failures show a MessageDialog and
 * leave the screen open. Every callback branch converts the channel through the maps filled in
 * onCreate, so they must be ready before any OAuth result arrives.
 */
package com.android.m6.guestlogin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.model.M6_Signature;
import com.android.m6.guestlogin.utils.DevicesIDUtils;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;
import com.ralravel.zalo.zalosdk.oauth.InitializedException;
import com.ralravel.zalo.zalosdk.oauth.LoginForm;
import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements
		View.OnClickListener, ZaloOAuth.ValidateOAuthCodeCallback {
	/**
	 * Sent as the "do" parameter when requestLoginNoStoreData asks the server for a session.
	 */
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";
	private LoginListener listener;
	private LoginForm loginForm;
	private LoadingDialog loading = null;
	private final String SOCIAL_LOGIN = "socialLogin";
	private String[] PERMS = {};
	/**
	 * Short channel code to the label put into failure dialogs.
	 */
	private HashMap<String, String> mapString = new HashMap<String, String>();
	/**
	 * Short channel code to the numeric account type saved by storeLastestSupport, e.g. "FB" gives
	 * 2, saved as "2".
	 */
	private HashMap<String, Integer> mapNumber = new HashMap<String, Integer>();
	/**
	 * Upper-case channel name from the OAuth SDK to short code, e.g. "FACEBOOK" gives "FB";
	 * lookups are case-sensitive.
	 */
	private HashMap<String, String> mapZaloLogin = new HashMap<String, String>();
	/**
	 * Public and static; set just before a promotion popup is shown, and its onCancel then
	 * delivers the deferred success to observers and finishes. Each new popup replaces the
	 * previous listener.
	 */
	public static M6_PromotionListener promotionListener;

	/**
	 * Persists the session, fires tracking, then decides through a "Popup.show" request when
	 * observers hear of the login; each path of that request either notifies observers and
	 * finishes, or defers both to promotionListener.
	 */
	private void onSucessful(String userID, String userName, String sessionID,
			String socialType, JSONObject fbData, String oauthCode,
			String displayName) {
		// With 5, a URL that keeps failing to connect is reloaded five times; the sixth failure in
		// a row gives up.
		final int MAX_RETRIES = 5;

		// Each char is raised by 256 before storage, e.g. '5' (53) becomes 309; the user ID below
		// is shifted the same way.
		char[] ses = sessionID.toCharArray();
		for (int i = 0; i < ses.length; i++) {
			ses[i] += 256;
		}
		char[] uID = userID.toCharArray();
		for (int i = 0; i < uID.length; i++) {
			uID[i] += 256;
		}

		// If the first store reports false it is tried exactly once more; a second failure is not
		// acted on.
		boolean storeSession = FileUtils.storeSes(LoginActivity.this, new String(ses), new String(uID));
		if (!storeSession) {
			storeSession = FileUtils.storeSes(LoginActivity.this, new String(ses), new String(uID));
		}
		// Pairs the value "1" with the short channel code, in the same argument order used for the
		// other storeSes calls.
		FileUtils.storeSes(LoginActivity.this, "1", socialType);
		// Never added to a layout; it exists only to send the tracking POST below.
		final WebView webview = new WebView(this);
		webview.setWebChromeClient(new JsWebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			String lastFailingUrl;
			int retryCount;

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// Only ERROR_CONNECT counts: a repeat of the previous failing URL adds one, a new
				// URL restarts at 1.
				if (errorCode == WebViewClient.ERROR_CONNECT) {
					if (lastFailingUrl != null && lastFailingUrl.equals(failingUrl)) {
						retryCount++;
					} else
						retryCount = 1;
					if (retryCount <= MAX_RETRIES) {
						System.out
								.println("onReceivedError --> reload");
						view.reload();
					} else {
						System.out
								.println("Too many reload attempts. Giving up.");
					}
				}
				// Updated for every error code, so any error on another URL resets the next
				// connect-error count to 1.
				lastFailingUrl = failingUrl;
			}
		});

		try {
			// Form-style body carrying the install id, package name and user ID; any exception
			// skips the POST without affecting login.
			byte[] arr = EncodingUtils.getBytes("do="
					+ "Tracking.submitTracking" + "&firstInstallTime="
					+ M6_Installation.id(LoginActivity.this) + "&package="
					+ getApplicationInfo().packageName + "&userID=" + userID,
					"BASE64");
			webview.postUrl(Constants.getURL(), arr);
		} catch (Exception e) {
			M6_Installation.id(LoginActivity.this);
		}

		// Sent on each successful login, not only the first.
		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
				"registration", "");
		RequestParams params = new RequestParams();
		params.put("do", "Popup.show");
		params.put("os", "android");
		params.put("userID", userID);
		params.put("package", getPackageName());

		// Five is the timeout argument; whatever the result, observers get the same seven values.
		M6_HTTPModel.doPostWithTimeOut(5,
				Constants.getURL(), params, new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String mResponse = new String(response);
						JSONObject localJson;
						try {
							localJson = new JSONObject(mResponse);
							// A response missing "show" or "notify" throws here and falls into the
							// catch, which treats it as no popup.
							final String isShow = localJson.getString("show");
							final String url = localJson.getString("notify");
							// Only the exact string "true" shows the popup; anything else notifies
							// observers and finishes at once.
							if (isShow.equals("true")) {
								promotionListener = new M6_PromotionListener() {
									@Override
									public void onCancel() {
										for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
											observer.onLoginSuccessful(userID,
													userName, sessionID,
													socialType, fbData,
													oauthCode, displayName);
										}
										LoginActivity.this.finish();
									}
								};
								GrossPromotion.show(LoginActivity.this, url);
							} else {
								for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
									observer.onLoginSuccessful(userID,
											userName, sessionID, socialType,
											fbData, oauthCode, displayName);
								}
								LoginActivity.this.finish();
							}
						} catch (Exception e) {
							// Parse failures notify and finish first, then store "false" paired
							// with "pmShow".
							for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
								observer.onLoginSuccessful(userID, userName,
										sessionID, socialType, fbData,
										oauthCode, displayName);
							}
							LoginActivity.this.finish();
							FileUtils.storeSes(LoginActivity.this, "false",
									"pmShow");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// On a network failure, observers receive the stored Facebook data too.
						for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
							observer.onLoginSuccessful(userID, userName,
									sessionID, socialType, fbData, oauthCode,
									displayName);
						}
						LoginActivity.this.finish();
					}

				});
	}

	private void onFailed() {
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new LoadingDialog(LoginActivity.this, false, false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zalo_login_activity);
		// Stays RESULT_CANCELED: success is reported to observers, not through the activity
		// result.
		setResult(RESULT_CANCELED);
		// The three maps chain: channel name, then short code, then label or number.
		mapString.put("ZL", "Zalo");
		mapString.put("FB", "Facebook");
		mapString.put("ZM", "ZingMe");
		mapString.put("GG", "Google");
		mapString.put("GU_ZL", "Guest");
		mapZaloLogin.put("ZALO", "ZL");
		mapZaloLogin.put("GOOGLE", "GG");
		mapZaloLogin.put("FACEBOOK", "FB");
		mapZaloLogin.put("ZINGME", "ZM");
		mapZaloLogin.put("GUEST", "GU_ZL");
		mapNumber.put("GU", 1);
		mapNumber.put("FB", 2);
		mapNumber.put("ZL", 3);
		mapNumber.put("ZM", 4);
		mapNumber.put("GG", 5);
		mapNumber.put("GU_ZL", 6);
		// If the form view is missing or of another type, the exception is printed and no OAuth
		// listener is attached.
		try {
			listener = new LoginListener();
			loginForm = (LoginForm) this.findViewById(R.id.login_form_1);
			loginForm.setOAuthCompleteListener(listener);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Each analytics call has its own empty catch so one failure cannot stop the others or
		// break onCreate.
		try {
			AppEventsLogger.activateApp(this);
		} catch (Exception e) {
		}
		try {
			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
					"installation", Constants.GAME_ID);
		} catch (Exception e) {
		}
		try {
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(),
					LogIUtils.retrieveKey(LoginActivity.this, "conversion_id"),
					LogIUtils.retrieveKey(LoginActivity.this, "mto_label"),
					"0", true);
		} catch (Exception e) {

		}
	}

	/**
	 * Receives OAuth results from the form and the SDK, and drives the server login.
	 */
	private class LoginListener extends OAuthCompleteListener {

		@Override
		public void onAuthenError(int errorCode, String message) {
			// -1114 and -1111 return with no dialog and skip the superclass call; every other code
			// shows a dialog and then calls super.
			switch (errorCode) {
			case -1114:
			case -1111:
				return;
			// Replaces the incoming message with a fixed one.
			case -1023:
				message = "Thông tin đăng nhập không chính xác";
				break;
			case -1004:

				// Signs out and starts authentication again; the dialog below still shows the
				// incoming message.
				try {
					ZaloOAuth.Instance.unauthenticate();
				} catch (InitializedException e) {
					e.printStackTrace();
				}

				ZaloOAuth.Instance.authenticate(LoginActivity.this, listener);
				break;
			// Null or empty messages are replaced with a generic fixed text.
			default:
				if (message == null || message.length() == 0) {
					message = "Có lỗi xảy ra, xin vui lòng thử lại.";
				}
			}
			final MessageDialog dialog = new MessageDialog(LoginActivity.this);
			dialog.setText(message);
			dialog.show();
			super.onAuthenError(errorCode, message);
		}

		@Override
		public void onGetOAuthComplete(final long uId, final String oauthCode,
				final String channel) {
			// Dismissed by either callback of requestLoginNoStoreData, or by onResume.
			loading.show();

			final String userID = Long.toString(uId);

			// Saved first, because the submit call below reads the channel back from storage.
			FileUtils.storeSes(LoginActivity.this, channel,
					Constants.LOGIN_CHANNEL);
			// Submit data to Zalo
			ZaloOAuth.Instance.submitAppUserData(userID, FileUtils.getSes(
					LoginActivity.this, Constants.LOGIN_CHANNEL), "", "",
					new ZaloOAuth.AppUserDataCallback() {
						@Override
						public void onResult(int errorCode, String message) {
						}
					});

			// Guest logins skip the profile fetch and send "unknown" as the display name.
			if (channel.equalsIgnoreCase("GUEST")) {

				// For channel "GUEST" this sends type "GU_ZL", and the account type saved below
				// becomes "6".
				requestLoginNoStoreData(mapZaloLogin.get(channel), userID,
						new M6_GuestLoginListener() {
							@Override
							public void onResult(String userID,
									String userName, String sessionId,
									int isMaping) {
								if (loading != null) {
									loading.dismiss();
								}
								storeLastestSupport(
										LoginActivity.this,
										Integer.toString(mapNumber.get(mapZaloLogin
												.get(channel))), oauthCode,
										userID);

								try {
									AppsFlyerLib.setCustomerUserId(userID);
								} catch (Exception e2) {

								}
								// This userID is the server's value (first dash segment),
								// shadowing the OAuth user ID of the enclosing method.
								onSucessful(userID, "", sessionId,
										mapZaloLogin.get(channel),
										FileUtils
												.getFbData(getApplicationContext()),
										oauthCode, "unknown");
							}

							@Override
							public void onError(String errorCode,
									String description) {
								if (loading != null) {
									loading.dismiss();
								}
								MessageDialog dialog = new MessageDialog(
										LoginActivity.this);
								// E.g. channel "FACEBOOK" builds the message from the "Facebook"
								// label, the description and the error code.
								dialog.setText("Đăng nhập "
										+ mapString.get(mapZaloLogin
												.get(channel)) + " thất bại.\n"
										+ description + ", mã lỗi: "
										+ errorCode);
								dialog.show();
							}
						});
			} else {
				// Non-guest channels fetch the profile first so the display name can be stored
				// before the server login.
				ZaloOAuth.Instance.getProfile(LoginActivity.this,
						new ZaloOAuth.ZaloOpenAPICallback() {
							@Override
							public void onResult(JSONObject json) {
								String displayName;
								// If parsing fails, an empty name is stored, so no earlier login's
								// name is read back later.
								try {
									System.out.println("return data" + json);
									JSONObject data = json
											.getJSONObject("result");
									displayName = data
											.getString(Constants.KEY_DISPLAY_NAME);
									System.out.println("Display Name "
											+ displayName);
									FileUtils.storeSes(getApplicationContext(),
											displayName,
											Constants.KEY_DISPLAY_NAME);
								} catch (JSONException e1) {
									FileUtils.storeSes(getApplicationContext(), "",
											Constants.KEY_DISPLAY_NAME);
								}

								// A ZINGME login signs out of ZaloOAuth once its profile is read.
								if (channel.equals("ZINGME")) {
									ZaloOAuth.Instance.unauthenticate();
								}
								if (channel.equals("FACEBOOK")) {
									AppEventsLogger.newLogger(LoginActivity.this).logEvent("refreshFBAccessToken");
								}
								requestLoginNoStoreData(
										mapZaloLogin.get(channel), userID,
										new M6_GuestLoginListener() {

											@Override
											public void onResult(String userID,
													String userName,
													String sessionId,
													int isMaping) {
												if (loading != null) {
													loading.dismiss();
												}
												storeLastestSupport(
														LoginActivity.this,
														Integer.toString(mapNumber
																.get(mapZaloLogin
																		.get(channel))),
														oauthCode, userID);
												try {
													AppsFlyerLib
															.setCustomerUserId(userID);
												} catch (Exception e2) {

												}
												// Passes the display name just stored, which is
												// empty if the profile could not be parsed.
												onSucessful(
														userID,
														"",
														sessionId,
														mapZaloLogin
																.get(channel),
														FileUtils.getFbData(getApplicationContext()),
														oauthCode,
														FileUtils
																.getSes(getApplicationContext(),
																		Constants.KEY_DISPLAY_NAME));
											}

											@Override
											public void onError(
													String errorCode,
													String description) {
												if (loading != null) {
													loading.dismiss();
												}
												MessageDialog dialog = new MessageDialog(
														LoginActivity.this);
												dialog.setText("Đăng nhập "
														+ mapString
																.get(mapZaloLogin
																		.get(channel))
														+ " thất bại.\n"
														+ description
														+ ", mã lỗi: "
														+ errorCode);
												dialog.show();
											}

										});
							}
						});
			}
		}

		@Override
		public void onGetOAuthComplete(OauthResponse response) {
			// A token is saved only when present; a response without one saves nothing.
			String fbToken = response.getFacebookAccessToken();
			long fbTokenExpireTime = response.getFacebookExpireTime();
			if (fbToken != null) {
				FileUtils.saveFbData(LoginActivity.this, fbToken,
						fbTokenExpireTime);
				System.out.println("fb token 1 saved, Expired Time "
						+ fbTokenExpireTime);
			}

			super.onGetOAuthComplete(response);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the user cannot leave this screen with it; other keys get
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears a loading dialog left showing, e.g. after returning from another login screen.
		if (loading != null) {
			loading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// ZaloOAuth is told of onStart and onStop so it can track this activity's lifecycle.
		ZaloOAuth.Instance.onStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		ZaloOAuth.Instance.onStart(this);
	}

	@Override
	public void onClick(View v) {

		// No view ids are handled, so clicks do nothing.
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super so the SDK receives results of screens it launched.
		ZaloOAuth.Instance.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Validation results are ignored.
	 */
	@Override
	public void onValidateComplete(boolean isValidated, int errorCode,
			long userId, String oauthCode) {

	}

	/**
	 * Asks the server to turn an OAuth user ID and channel code into a user ID and session;
	 * exactly one listener method runs per request.
	 */
	private void requestLoginNoStoreData(final String type,
			final String userID, final M6_GuestLoginListener listener) {
		RequestParams params = new RequestParams();
		// Milliseconds since the epoch, not seconds; the same string is both sent and signed.
		String unixTime = Long.toString(new Date().getTime());

		params.put("timestamp", unixTime);
		// Signs timestamp, user ID and type in that order; changing the order or any of the values
		// changes the signature.
		params.put("sig", M6_Signature.sign(new String[] { unixTime, userID, type }));
		params.put("userID", userID);
		params.put("sessionID", "");
		params.put("type", type);
		params.put("device_id",
				DevicesIDUtils.getUniquePsuedoID(LoginActivity.this));
		params.put("do", ACTION_SEND_USERID);
		M6_HTTPModel.doPost(Constants.getURL(), params, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String mResponse = new String(response);
				JSONObject localJson;
				try {
					localJson = new JSONObject(mResponse);
					// returnCode arrives as a string; a non-numeric value throws and is reported
					// as "-3".
					int returnCode = Integer.parseInt(localJson
							.getString("returnCode"));
					if (returnCode == 1) {
						String strData = localJson.getString("data");
						// "data" holds a JSON string, so it is parsed a second time.
						JSONObject data = new JSONObject(strData);
						// E.g. "12345-7" yields "12345", which is the ID passed to the listener.
						String[] tmp = data.getString("userID")
								.split("-");
						String storage = data.getString("userID")
								+ "-" + data.getString("sessionID");
						char[] charArr = storage.toCharArray();
						for (int i = 0; i < charArr.length; i++) {
							charArr[i] = (char) (charArr[i] + 100);
						}
						// Logs the full user ID, dash suffix included.
						LogIUtils.sendLog(data.getString("userID"),
								type, LoginActivity.this);
						listener.onResult(tmp[0], "",
								data.getString("sessionID"), 0);
					}else{
						listener.onError(localJson
								.getString("returnCode"),
								localJson.getString("message"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Any parsing or key error is reported with code "-3" and a fixed message.
					listener.onError("-3", "Lỗi dữ liệu");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Network failures report the HTTP status code as the error code.
				listener.onError(Integer.toString(statusCode),
						"Lỗi kết nối mạng");
			}

		});
	}

	/**
	 * Overwrites the single stored account (type, token, user ID) in the "socialLogin"
	 * preferences; returns false only if an exception is thrown.
	 */
	private boolean storeLastestSupport(Context ctx, String accType,
			String token, String userId) {
		boolean saved = false;
		try {
			SharedPreferences settings = ctx.getSharedPreferences(SOCIAL_LOGIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("accType", accType);
			editor.putString("token", token);
			editor.putString("userId", userId);
			editor.commit();
			saved = true;
		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}

}
