/*
 * Keeps one shared client for a feedback server and mirrors its data in local files: a
 * conversation status list and a detail list per conversation under a per-user folder, plus a FAQ
 * list per language. initialize must run first, because it fills the static identity fields
 * (openId, channel, gameId, version, client IP) that go into every file path and request.
 * getUnreadMessage runs initialize, stores the listener and calls fetchFeedback. fetchFeedback
 * reads the status file, asks the server for new replies on conversations whose status is not 0,
 * saves those replies, adds them to the unread counts, writes the status list back and reports the
 * total to the listener once. fetchAllFAQ, voteFAQ and sendFeedback are separate requests whose
 * callbacks write files or post message 100001 or 100002 to commonHandler so the UI can refresh.
 */
package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要作用是表示HTTP对Server的各种请求，如拉取反馈信息、提交反馈信息、拉取FAQ信息等。 <br>
 */
public class IMFeedbackHttp implements IUnreadMessage {

  // 服务器返回的code为此值时表示请求成功
  private static final int REQUEST_SUCCESS = 0;

  public static int totalUnreadCount = 0;
  /** 旧的反馈系统的<code> sArea , sCharacter , sCountry</code> */
  public static String sArea = "USA";

  public static String sCharacter = "admin";
  public static String sCountry = "china";
  public static int gameId = 0;
  /**
   * openId is part of every per-user file path, so until a successful login replaces it, status
   * and detail files are read and written under the "unknown" user folder.
   */
  public static String openId = "unknown";
  public static String platform = "android";
  public static String channel = "unknown";
  public static String version = "0";
  public static String Language = "unknown";

  // 这3个设备信息
  public static String sDevice = Build.MODEL;
  public static String sOS = "Android";
  /**
   * initialize overwrites this with getHostIp(), which returns "" when no address is found or
   * enumeration fails.
   */
  public static String sClientIp = "0.0.0.0";

  /**
   * Static, so setmContext and initialize write the same field; getTotalUnreadMessageFromLocal
   * returns -1 while it is null.
   */
  private static Context mContext = null;
  // 该类只能有单例模式
  private static volatile IMFeedbackHttp instance;

  /**
   * Receives 100001 after a FAQ fetch, with "is_force_update" set to true, and 100002 when new
   * unread replies arrived; both are posted from HTTP callbacks.
   */
  private Handler commonHandler;
  private IMFileUtils<ConversationDetailBean> fileDetailUtils = null;
  private IMFileUtils<ConversationStatusBean> fileStatusUtils = null;
  private IMFileUtils<FAQContentBean> fileFAQUtils = null;
  /**
   * Cache for getFAQContentList; the garbage collector may clear it, and then the list is read
   * again from the FAQ file.
   */
  private SoftReference<ArrayList<FAQContentBean>> FAQArrayListSoftReference = null;
  /**
   * Language of the cached list; fetchAllFAQ sets it to null after writing a new file, which
   * forces the next getFAQContentList to reread.
   */
  private String FAQLanguage = null;
  // 网络请求客户端
  private AsyncHttpClient requestAsyncHttpClient = null;
  /**
   * 保存着反馈系统的状态记录，包括:最后更新日期,未读数,状态<br>
   * 该List的数据是从{@link ConversationStatusBean 文件}反序列化出来的，写入的话得写进SD card文件里面
   */
  private ArrayList<ConversationStatusBean> arrayListConversationStatus;
  /**
   * Set by getUnreadMessage and cleared after the first report, so each call gets at most one
   * callback.
   */
  private UnreadMessageListener listener = null;

  /** 将服务器返回的 '{@code data}'转换成 JSONArray，如果失败，将返回'null'表示失败 */
  private JSONArray headerParse(byte[] resultData)
      throws UnsupportedEncodingException, JSONException {
    // A body that is not a JSON object makes the JSONObject constructor throw JSONException, as
    // does a missing "code", or a missing "data" when code is 0.
    String sTmp = new String(resultData, "UTF-8");
    IMLogger.d("resultData:" + sTmp);
    JSONObject jsonObject = new JSONObject(sTmp);
    JSONArray dataJsonObject = null;
    if (jsonObject != null) {
      int errorCode = jsonObject.getInt("code");
      // For example {"code":0,"data":[...]} returns the array, while {"code":3} returns null,
      // which callers treat as a failed request.
      if (errorCode == REQUEST_SUCCESS) dataJsonObject = jsonObject.getJSONArray("data");
    }
    return dataJsonObject;
  }
  /**
   * 该成员负责根据本地已有的反馈状态{@link ConversationStatusBean}内容来查询未读的反馈内容到本地<br>
   * ，若{@link ConversationStatusBean#getStatus()}为0，则忽略向服务器查询<br>
   * 通过回调{@link IMFeedbackHttp#listener 请求成功的消息回调接口}来通知完成，如果是异常了，也要回调 <br>
   * 通过{@link IMFeedbackHttp#commonHandler 通用消息Handler}通知UI线程刷新列表<br>
   */
  public void fetchFeedback() {
    // Null means the status file holds no conversations; then no request is sent and the local
    // count is reported at once.
    RequestParams requestParams = buildNewFeedbackRequestParameter();
    if (requestParams != null) {
      IMLogger.d("fetchFeedback  requestParams :" + requestParams.toString());
      // 上传给服务器对应的conversationId
      requestAsyncHttpClient.get(
          "http://feedback-api.example/index.php/api/ClientApi/pullReponse",
          requestParams,
          new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(
                int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
              // Called by the library on HTTP errors and also directly from onSuccess when the
              // body cannot be used.
              IMLogger.e("onFailure:" + error.getMessage());
              //HTTP 失败要告诉调用者说 进行失败 失败原因
              if (listener != null) {
                IMFeedbackResult feedbackResult = new IMFeedbackResult();
                // count -1 tells the listener the fetch failed; clearing the listener afterwards
                // keeps reportLocalUnreadCount from sending a second result.
                feedbackResult.retCode = IMErrorDef.NETWORK;
                feedbackResult.retMsg = error.getMessage();
                feedbackResult.count = -1;
                listener.getUnreadMessageCount(feedbackResult);
                listener = null;
              }
            }
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
              try {
                boolean isNeedUpdateListView = false;
                // A null array (server code not 0) goes through onFailure so the listener gets a
                // NETWORK error; the return skips the local report.
                JSONArray dataJsonArray = headerParse(responseBody);
                if (dataJsonArray == null) {
                  onFailure(statusCode, headers, responseBody, new Exception("server return code error"));
                  return;
                }
                // 拉反馈信息成功后，循环找到与Server返回的那些对应的conversationId的ConversationStatusBean并更新，
                // 写入内部存储，最后设置Handler提示主线程
                int totalUnreadNum = 0;
                int conversationId;
                for (int i = 0; i < dataJsonArray.length(); i++) {
                  JSONObject subJsonObject = dataJsonArray.getJSONObject(i);
                  int status;
                  JSONArray subDataArray;
                  // An entry missing any of the three keys is skipped alone, so one bad
                  // conversation does not fail the whole response.
                  try {
                    conversationId = subJsonObject.getInt("iConversationId");
                    status = subJsonObject.getInt("iStatus");
                    subDataArray = subJsonObject.getJSONArray("aData");
                  } catch (JSONException e) {
                    // 为了提高鲁棒性~
                    continue;
                  }
                  ArrayList<ConversationDetailBean> conversationDetailArrayList =
                      new ArrayList<ConversationDetailBean>();
                  // 新增的未读数
                  int unreadCount = subDataArray.length();
                  totalUnreadNum += unreadCount;
                  for (int j = 0; j < unreadCount; j++) {
                    // A JSONException from a bad item is caught by the outer handler, which
                    // reports failure for the whole fetch.
                    ConversationDetailBean tmp =
                        new ConversationDetailBean(subDataArray.getJSONObject(j));
                    IMLogger.d("ConversationDetail = " + tmp.toString());
                    conversationDetailArrayList.add(tmp);
                  }
                  if (conversationDetailArrayList.size() > 0) {
                    // 有新的反馈详细内容，存对应的conversationID文件
                    String target =
                        Constants.FILES_STORE_ROOT_PATH
                            + Constants.CURRENT_PACKAGE_NAME
                            + File.separator
                            + Constants.USERS_DIRECTORY
                            + openId
                            + File.separator
                            + Constants.CONVERSATION_DETAIL_DIRECTORY
                            + conversationId;
                    fileDetailUtils.objectWrite(conversationDetailArrayList, target, true);
                  }
                  // 如果是状态异样，或者是有新的反馈信息，都是要刷帐状态的文件
                  if (status == 0 || conversationDetailArrayList.size() > 0) {
                    if (arrayListConversationStatus == null) {
                      continue;
                    }
                    // 与本地的所有conversationId进行匹配
                    for (ConversationStatusBean con : arrayListConversationStatus) {
                      if (con.getConversiontId() == conversationId) {
                        // 其余信息如设备等不在考虑范围之内
                        isNeedUpdateListView = true;
                        con.setStatus(status);
                        // Adds to the stored count; for example, 2 unread plus 3 new gives 5, and
                        // the last update becomes the string Helper returns for a null date.
                        con.setUnreadMessageCount(con.getUnreadMessageCount() + unreadCount);
                        con.setLastUpdate(Helper.translateDate2String(null));
                        break;
                      }
                    }
                  }
                }
                // 100002 is sent only when new replies arrived; a change of status alone rewrites
                // the file but posts no message.
                if (commonHandler != null && totalUnreadNum > 0) {
                  IMLogger.d("totalUnreadCount = " + totalUnreadNum);
                  Message msg = new Message();
                  msg.what = 100002;
                  // Only the what value is posted; the Message object itself is not sent.
                  commonHandler.sendEmptyMessage(msg.what);
                }
                // 有需要刷新的才写到文件去
                if (fileStatusUtils != null && isNeedUpdateListView) {
                  IMLogger.d(" status or last_date have updated, Need to refresh conversation_status file ");
                  String target =
                      Constants.FILES_STORE_ROOT_PATH
                          + Constants.CURRENT_PACKAGE_NAME
                          + File.separator
                          + Constants.USERS_DIRECTORY
                          + openId
                          + File.separator
                          + Constants.CONVERSATION_STATUS_FILE;
                  // Writes the whole list that buildNewFeedbackRequestParameter loaded, with the
                  // changes made above.
                  fileStatusUtils.objectWrite(arrayListConversationStatus, target, false);
                }
              } catch (JSONException e) {
                IMLogger.e("JSONException = " + e.getMessage());
                onFailure(statusCode, headers, responseBody, e);
                return;
              } catch (UnsupportedEncodingException e) {
                IMLogger.e("UnsupportedEncodingException = " + e.getMessage());
              }
              // Reached after a successful parse and also after an UnsupportedEncodingException;
              // the count is reread from the status file, so it includes what was just written.
              reportLocalUnreadCount();
            }
          });
    } else {
      // 没有需要查询的反馈时，直接回调本地的未读数
      reportLocalUnreadCount();
    }
  }

  /** 回调本地的未读总数（一次） */
  private void reportLocalUnreadCount() {
    if (listener != null) {
      IMFeedbackResult feedbackResult = new IMFeedbackResult();
      feedbackResult.retCode = IMErrorDef.SUCCESS;
      // Returns -1 if no context is set; getUnreadMessage sets one through initialize before this
      // runs.
      feedbackResult.count = getTotalUnreadMessageFromLocal(null);
      listener.getUnreadMessageCount(feedbackResult);
      listener = null;
    }
  }
  // 单例模式,私有化构造函数
  private IMFeedbackHttp() {
    // Only getInstance calls this, so the helpers and the empty status list are created once for
    // the single instance.
    if (requestAsyncHttpClient == null
        || fileDetailUtils == null
        || fileStatusUtils == null
        || fileFAQUtils == null) {
      requestAsyncHttpClient = new AsyncHttpClient();
      fileDetailUtils = new IMFileUtils<ConversationDetailBean>();
      fileStatusUtils = new IMFileUtils<ConversationStatusBean>();
      fileFAQUtils = new IMFileUtils<FAQContentBean>();
      arrayListConversationStatus = new ArrayList<ConversationStatusBean>();
    }
  }
  /** 单例模式初始化 {@code IMFeedbackHttp }  必须先进行此初始化。 */
  public void initialize(Context context) {
    mContext = context;
    // The package name is taken only while it is empty, so later calls with another context keep
    // the first value.
    if (Constants.CURRENT_PACKAGE_NAME.length() <= 0) Constants.CURRENT_PACKAGE_NAME = context.getPackageName();
    IMLogin.initialize(context);
    IMConfig.initialize(context);
    IMLoginResult loginResult = IMLogin.getLoginResult();
    // openId and channel change only on a successful login result; otherwise they keep earlier
    // values or their "unknown" defaults.
    if (loginResult.retCode == IMErrorDef.SUCCESS) {
      openId = IMLogin.getLoginResult().openId;
      channel = IMLogin.getLoginResult().channel;
    }
    gameId = IMConfig.getGameId();
    sClientIp = getHostIp();
    // getVersionCode reads mContext, so it must run after the assignment at the top of this
    // method.
    version = String.valueOf(getVersionCode());
    IMLogger.d("version  getVersionCode()" + version);
    IMLogger.d("initialize:openId =" + openId + "channel = " + channel);
  }

  public static void setLanguage(String language) {
    Language = language;
  }

  /**
   * 得到本地版本号
   */
  private static int getVersionCode() {
    // Stays 0 if the package manager cannot find this package.
    int versionCode = 0;
    try {
      PackageInfo packageInfo =
          mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * 获得IP地址
   */
  private static String getHostIp() {
    // Walks interfaces in the order the system gives and returns the first non-loopback address,
    // which may be IPv4 or IPv6; any exception ends the walk and gives "".
    try {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en.hasMoreElements()) {
        NetworkInterface nif = en.nextElement();
        Enumeration<InetAddress> inet = nif.getInetAddresses();
        while (inet.hasMoreElements()) {
          InetAddress ip = inet.nextElement();
          if (!ip.isLoopbackAddress()) {
            return ip.getHostAddress();
          }
        }
      }
    } catch (SocketException e) {
    } catch (Exception e) {
    }
    return "";
  }
  // 单例模式下的获取接口
  public static IMFeedbackHttp getInstance() {
    // Double-checked locking: the volatile field lets callers skip the lock once the instance is
    // published, and the second check stops two threads each creating one.
    if (instance == null)
      synchronized (IMFeedbackHttp.class) {
        if (instance == null) {
          instance = new IMFeedbackHttp();
        }
      }
    return instance;
  }

  // 此Handler用于在HTTP请求结束后通知上层UI线程数据已经更新，需求刷新UI
  public void setCommonHandler(Handler handler) {
    commonHandler = handler;
  }

  /**
   * 根据本地的ConversationStatus的文件的状态和帐更新各自反馈的未读信息<br>
   * ,注意，此函数名为本地，则进行调用前，需要确保fetch成功，如果需要对新反馈刷新用户请触发fetch，<br>
   * 本函数不用网络操作，返回全部的未读数量
   */
  public int getTotalUnreadMessageFromLocal(String tag) {
    int unreadCount = 0;
    // -1 tells an uninitialized state apart from a real count of 0.
    if (mContext == null) {
      IMLogger.e("You need executed initialieze() first");
      return -1;
    }
    String target =
        Constants.FILES_STORE_ROOT_PATH
            + Constants.CURRENT_PACKAGE_NAME
            + File.separator
            + Constants.USERS_DIRECTORY
            + openId
            + File.separator
            + Constants.CONVERSATION_STATUS_FILE;
    // Reads the whole status list from the user's file and sums its counts; for example, entries
    // with 2, 0 and 5 unread give 7.
    ArrayList<ConversationStatusBean> tmpArrayList = fileStatusUtils.objectRead(target);
    for (ConversationStatusBean tmpBean : tmpArrayList) {
      unreadCount += tmpBean.getUnreadMessageCount();
    }
    return unreadCount;
  }

  public ArrayList<FAQContentBean> getFAQContentList(String sLanguage) {
    // Reloads when there is no cache, the cache was cleared or is empty, or another language is
    // asked for; an empty list is therefore read again on every call.
    if (FAQArrayListSoftReference == null
        || FAQArrayListSoftReference.get() == null
        || FAQArrayListSoftReference.get().size() == 0
        || !sLanguage.equals(FAQLanguage)) {
      // Same path that fetchAllFAQ writes as faqTarget, so a fetched list is read back from here.
      String target =
          Constants.FILES_STORE_ROOT_PATH
              + Constants.CURRENT_PACKAGE_NAME
              + Constants.FAQ_DETAIL_DIRECTORY
              + sLanguage
              + Constants.EACH_LANGUAGE_FAQ_FILE;
      ArrayList<FAQContentBean> tmp = fileFAQUtils.objectRead(target);
      FAQArrayListSoftReference = new SoftReference<ArrayList<FAQContentBean>>(tmp);
      FAQLanguage = sLanguage;
    }
    return FAQArrayListSoftReference.get();
  }
  /**
   * 拉取全部FAQ，将各FAQ页面与列表落地到指定的文件，成功后通知UI刷新列表 .
   */
  public void fetchAllFAQ(RequestParams params, final String sLanguage) {
    IMLogger.d("fetchAllFAQ params:" + params.toString());
    requestAsyncHttpClient.get(
        "http://feedback-api.example/index.php/api/ClientApi/pullFaq",
        params,
        new AsyncHttpResponseHandler() {
          @Override
          public void onFailure(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            IMLogger.e("onFailure:" + error.getMessage());
          }

          @Override
          public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            try {
              JSONArray dataJsonArray = headerParse(responseBody);
              // An error code or an empty array leaves the existing FAQ files alone and posts no
              // message.
              if (dataJsonArray == null || dataJsonArray.length() == 0) {
                return;
              }
              JSONObject dataObject;
              ArrayList<FAQContentBean> faqContentList = new ArrayList();
              FAQContentBean dirData;
              int capacity = dataJsonArray.length();
              String baseFAQPath =
                  Constants.FILES_STORE_ROOT_PATH
                      + Constants.CURRENT_PACKAGE_NAME
                      + Constants.FAQ_DETAIL_DIRECTORY
                      + sLanguage;
              // All three targets share the per-language base path: the page folder, the
              // last-update file and the list file.
              String detailFAQTarget = baseFAQPath + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY;
              String lastUpdateFAQTarget = baseFAQPath + Constants.EACH_LANGUAGE_LASTUPDATE_FILE;
              String faqTarget = baseFAQPath + Constants.EACH_LANGUAGE_FAQ_FILE;
              for (int i = 0; i < capacity; i++) {
                dataObject = dataJsonArray.getJSONObject(i);
                dirData = new FAQContentBean(dataObject);
                // 存page进internal storage
                if (dirData.sCategoryName != null
                    && !isInsideDirectory(detailFAQTarget, String.valueOf(dirData.iFaqId))) {
                  IMLogger.e("invalid faq id: " + dirData.iFaqId);
                } else if (dirData.sCategoryName != null) {
                  // The page is saved as the detail folder plus the FAQ id; the download runs
                  // asynchronously, so the file may still be empty when the list is written.
                  File file = Helper.createNewFile(detailFAQTarget + dirData.iFaqId);
                  String url = dirData.sUrl;
                  downloadPageFromUrl(url, file);
                  IMLogger.d("page storage file =   " + file.toString());
                  IMLogger.d("download page url =  " + dirData.sUrl);
                  IMLogger.d("file = " + file);
                }
                faqContentList.add(dirData);
              }
              // The last-update file is replaced each time with one line holding the date string
              // Helper returns for null.
              File dtLastUpdateFile = new File(lastUpdateFAQTarget);
              String dtLastUpdate = Helper.translateDate2String(null);
              PrintStream printStream = new PrintStream(new FileOutputStream(dtLastUpdateFile));
              printStream.println(dtLastUpdate);
              printStream.close();
              // 落地到文件中去
              fileFAQUtils.objectWrite(faqContentList, faqTarget, true);
              // Clearing the language makes the next getFAQContentList read the new file instead
              // of the cached list.
              FAQLanguage = null;
              // 通知主线程更新列表，让用户点击看相应的FAQ详情
              if (commonHandler != null) {
                IMLogger.d("Send command to refresh listView");
                Bundle bundle = new Bundle();
                // The UI reads "is_force_update" from the message data to know the list must be
                // redrawn.
                bundle.putBoolean("is_force_update", true);
                Message msg = new Message();
                msg.what = 100001;
                msg.setData(bundle);
                commonHandler.sendMessage(msg);
              }
            } catch (JSONException e) {
              IMLogger.e("JSONException" + e.getMessage());
            } catch (UnsupportedEncodingException e) {
              IMLogger.e("UnsupportedEncodingException" + e.getMessage());
            } catch (IOException e) {
              IMLogger.e("IOException" + e.getMessage());
            }
          }
        });
  }

  // 判断 prefix + name 是否与 prefix 下的普通文件位于同一目录
  private static boolean isInsideDirectory(String prefix, String name) throws IOException {
    // Canonical paths resolve ".." segments and links; prefix + "x" gives the parent folder a
    // plain one-segment name would get. For example, with prefix "/d/p_" and name "42", both
    // parents are "/d", so the result is true.
    File expectedParent = new File(prefix + "x").getCanonicalFile().getParentFile();
    File actualParent = new File(prefix + name).getCanonicalFile().getParentFile();
    // A null parent means the prefix resolved to the file system root, which counts as outside.
    return expectedParent != null && expectedParent.equals(actualParent);
  }

  // 负责将Server返回的url对应的网页存储于本地，调用框架，要放异步线程
  private void downloadPageFromUrl(String url, final File file) {
    // The request is asynchronous; the file is written only when the response arrives.
    requestAsyncHttpClient.get(
        url,
        new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] content) {
            // An empty or null body leaves the file as created by the caller.
            if (content != null && content.length > 0) {
              try {
                if (file == null) {
                  IMLogger.e(" file must not be null !!!");
                  return;
                }
                if (!file.exists()) file.createNewFile();
                // try-with-resources closes the stream even if write throws; FileOutputStream
                // replaces any earlier content of the page.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                  bos.write(content);
                  bos.flush();
                }
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onFailure(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            IMLogger.e("download page onFailure:" + error.getMessage());
          }
        });
  }

  public void voteFAQ(int option, String faqId) {
    // Sends the app id, FAQ id, current openId and the chosen option as query parameters.
    RequestParams params = buildVoteFAQRequestParams(option, faqId);
    requestAsyncHttpClient.get(
        "http://feedback-api.example/index.php/api/ClientApi/voteFaq",
        params,
        new AsyncHttpResponseHandler() {
          @Override
          public void onFailure(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            IMLogger.e("voteFAQ = " + error.getMessage());
          }

          @Override
          public void onSuccess(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            try {
              IMLogger.w("voteFAQ = " + new String(responseBody, "UTF-8"));
              // The confirmation toast is shown only when a context has been set.
              if (mContext != null) Toast.makeText(mContext, R.string.feedback_OK, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          }
        });
  }

  public void sendFeedback(
      RequestParams params,
      final IMFeedbackReportActivity.IUserInform userConfirm,
      final String feedbackTitle,
      final String feedbackContent,
      final String fromWho,
      final int categoryId) {
    if (params == null
        || feedbackContent == null
        || feedbackTitle == null
        || fromWho == null) {
      IMLogger.e("One of parametrs is null except for userConfirm , make sure all of them are valuable");
    }
    // 结果暂不关心,具体的输出在onSuccess()中
    requestAsyncHttpClient.get(
        "http://feedback-api.example/index.php/api/ClientApi/addFeedback",
        params,
        new AsyncHttpResponseHandler() {
          @Override
          public void onFailure(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            IMLogger.e("onFailure:" + error.getMessage());
          }

          @Override
          public void onSuccess(
              int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            try {
              IMAddFeedbackRetBaseBean feedbackRet =
                  new IMAddFeedbackRetBaseBean(new String(responseBody, "UTF-8"));
              IMLogger.d(feedbackRet.toUnityString());
              // A server code other than 0 stores nothing locally.
              if (feedbackRet.code != 0) return; // RetCode by Server fail ..
              // 1. 写入本地的 FeedbackStatus。最有最新的更新时间；
              // 2. 写入部分生成的Feedback 详细表存储。
              // 判空不必终止，如果只是刚发送的反馈信息是在InfoActivity，只需要更改详情
              if (feedbackRet.data != null) {
                String date = Helper.translateDate2String(null);
                String target =
                    Constants.FILES_STORE_ROOT_PATH
                        + Constants.CURRENT_PACKAGE_NAME
                        + File.separator
                        + Constants.USERS_DIRECTORY
                        + openId
                        + File.separator
                        + Constants.CONVERSATION_STATUS_FILE;
                // With userConfirm the reply starts a new conversation: a status entry with status
                // 2 is stored and handed to the caller.
                if (userConfirm != null) {
                  ConversationStatusBean conversationStatus =
                      new ConversationStatusBean(
                          feedbackRet.data.conversationId,
                          2,
                          feedbackTitle,
                          date,
                          categoryId); // 刚刚新发送的反馈, 并且还没更新未读数与状态
                  // Writes a single bean to the status file, unlike fetchFeedback, which writes
                  // the whole list.
                  fileStatusUtils.objectWrite(conversationStatus, target, true);
                  userConfirm.informUser(conversationStatus);
                }
                // 写入本地的FeedbackDetail
                ConversationDetailBean converstaionDetail =
                    new ConversationDetailBean(fromWho, feedbackContent, date);
                target =
                    Constants.FILES_STORE_ROOT_PATH
                        + Constants.CURRENT_PACKAGE_NAME
                        + File.separator
                        + Constants.USERS_DIRECTORY
                        + openId
                        + File.separator
                        + Constants.CONVERSATION_DETAIL_DIRECTORY
                        + feedbackRet.data.conversationId;
                // A reply from the conversation screen (no userConfirm) is stored there.
                if (userConfirm != null) fileDetailUtils.objectWrite(converstaionDetail, target, true);
              }
            } catch (UnsupportedEncodingException e1) {
              e1.printStackTrace();
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
          }
        });
  }

  /** 根据本地{@link ConversationStatusBean}进行判断，如果状态为0,则不添加到参数List */
  private RequestParams buildNewFeedbackRequestParameter() {
    // A new helper replaces the one made by the constructor on every call.
    fileStatusUtils = new IMFileUtils<ConversationStatusBean>();
    String target =
        Constants.FILES_STORE_ROOT_PATH
            + Constants.CURRENT_PACKAGE_NAME
            + File.separator
            + Constants.USERS_DIRECTORY
            + openId
            + File.separator
            + Constants.CONVERSATION_STATUS_FILE;
    // The loaded list becomes the shared field that fetchFeedback's callback updates and writes
    // back, so it must be loaded before the request goes out.
    arrayListConversationStatus = fileStatusUtils.objectRead(target);
    RequestParams params ;
    if (arrayListConversationStatus.size() == 0) {
      return null;
    }
    StringBuffer idBuf = new StringBuffer();
    StringBuffer lastDateBuf = new StringBuffer();
    int length = arrayListConversationStatus.size();
    ConversationStatusBean statusTmp;
    for (int i = 0; i < length; i++) {
      statusTmp = arrayListConversationStatus.get(i);
      // Status 0 conversations are left out of the query. For example, ids 11 and 12 with non-zero
      // status give "11,12" and two dates in the same order.
      if (statusTmp.getStatus() != 0) {
        idBuf.append(statusTmp.getConversiontId());
        // The stored date is parsed and reformatted into the form the server expects.
        lastDateBuf.append(Helper.translateDate2String(Helper.getDateFromString(statusTmp.getLastUpdate())));
        // 注意转化为服务器需要的时间格式
        if (i + 1 < length) {
          idBuf.append(",");
          lastDateBuf.append(",");
        }
      }
    }
    IMLogger.d("conversationId = " + idBuf.toString());
    params = new RequestParams();
    // gameId comes from IMConfig in initialize; before that it is 0.
    params.add("iAppId", String.valueOf(gameId));
    params.add("sConversationIdStr", idBuf.toString());
    params.add("sConvLastUpdateStr", lastDateBuf.toString());
    return params;
  }

  private RequestParams buildVoteFAQRequestParams(int option, String faqId) {
    RequestParams params = new RequestParams();
    params.add("iAppId", String.valueOf(gameId));
    params.add("iFaqId", faqId);
    params.add("sOpenId", openId);
    params.add("iOption", String.valueOf(option));
    IMLogger.d("voteFAQ params: " + params.toString());
    return params;
  }

  public void setmContext(Context mContext) {
    // Assigns the static context field, the same one initialize sets.
    this.mContext = mContext;
  }

  /**
   * 根据当前的本地化缓存路径，或者是网络获取的方试，获得存储在Server的未读数.
   */
  @Override
  public void getUnreadMessage(
      Context context, UnreadMessageListener listener) {
    // initialize must come first, since fetchFeedback builds file paths from openId; the listener
    // is stored before the fetch because both the callbacks and the immediate local report read
    // it. A second call before the first result replaces the listener.
    this.initialize(context);
    this.listener = listener;
    this.fetchFeedback();
  }
}
