/*
 * Shows a two-level FAQ browser: a list of categories, each of which opens its question titles. A
 * search box filters across every category name and title, and further buttons lead to the
 * contact, message and back actions. onCreate wires the views and the FileAdapter and starts a
 * thread that checks for unread messages. onResume registers the handler with IMFeedbackHttp,
 * requests FAQs and feedback, and starts a worker that splits the stored FAQ list into maps. The
 * worker and the handler's list message both rebuild these maps under the activity's lock and then
 * refresh the adapter. currentDirectory records which level is shown.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IMFeedbackActivity extends Activity {
	private SearchView searchView = null;
	private Button backBtn = null;
	private Button contactBtn = null;
	private ListView feedbackLv = null;
	private Button messageBtn = null;
	private ImageView messageRedPot;
	private TextView messageNumber;
	private LinearLayout topSerachBar;
	private RelativeLayout relativeLyoutBottomBar;
	private TextView topTitle;
	private FileAdapter feedbackLa = null;
	/**
	 * Replaced in onCreate by the intent's language after Helper.changeLanguage. The result then
	 * selects the locale, the storage paths and the request parameter.
	 */
	public String sLanguage = "en";
	public File parent = null;
	private int currentDirectory = 0;// 0:category listView 1:question listView
	private HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap;// 题型以及对应的题目
	private HashMap<String, String> fAQAndIDHashMap;// 每道题以及其ID的映射
	/**
	 * Category names in the order they first appear in the FAQ list.
	 */
	private ArrayList<String> categoryNameArrayList;
	/**
	 * Search source: each category name followed by the titles that come after it in the FAQ list.
	 */
	private ArrayList<String> totalFAQContent;
	private Context mContext;

	/**
	 * Filters the list with the submitted query; an empty query restores the previous list.
	 */

	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting does nothing until the adapter has a non-empty search source.
			if (feedbackLa.isReady4Seach()) {
				feedbackLa.getFilter().filter(query);
			}
			searchView.clearFocus();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Only a cleared box filters on its own; FileAdapter treats the null query as empty
			// and restores the saved list. Other edits wait for submit.
			if (newText == null || newText.length() <= 0) {
				feedbackLa.getFilter().filter(null);
			}
			return true;
		}
	};

	/**
	 * Created with no looper argument while the activity is constructed, so it handles messages on
	 * the main thread where the adapter is updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100001:// update question list view
				IMLogger.d("COMMON_UPDATE_QUESTION_LISTVIEW");
				boolean isForceUpdate = false;
				if (msg.peekData() != null) {
					// A message without data counts as not forced.
					isForceUpdate = msg.peekData().getBoolean("is_force_update", false);
				}
				if (feedbackLa != null) {
					// The worker thread of onResume builds the same maps: wait for it.
					synchronized (IMFeedbackActivity.this) {
						if (isForceUpdate) {
							// A forced update rebuilds the maps from the stored FAQ list.
							categoryNameAndItsFAQHashMap = null;
							splitCategoryAndFAQ2HashMap(sLanguage, isForceUpdate);
						}
						feedbackLa.setTotalObjects(totalFAQContent);
						// At level 1 this passes null, which replaceDisplayObjects ignores, so an
						// open question page keeps its rows.
						feedbackLa.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
					}
				}
				break;

			case 100002:// update message button
				// Hidden again when the message button is clicked.
				messageRedPot.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns the shared lists themselves; replaceDisplayObjects copies their items into the
	 * adapter's own list.
	 */
	private ArrayList<String> displayObjectInListView(int level, String categoryName) {
		ArrayList<String> mResult = null;
		switch (level) {
		case 0:// category page
			mResult = categoryNameArrayList;
			break;
		case 1:// sub category page
			if (categoryName != null) {
				// A name missing from the map yields null.
				mResult = categoryNameAndItsFAQHashMap.get(categoryName);
			}
			break;
		default:
			IMLogger.e("Can not find the page = " + level);
			break;
		}
		return mResult;
	}

	/**
	 * Sets the default locale and updates the base context's resources, so this must run before
	 * setContentView for the layout and strings to use the language.
	 */
	private void dynamicLanguage(String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A missing "language" extra falls back to "English".
		sLanguage = getIntent().getStringExtra("language");
		if (sLanguage == null) {
			sLanguage = "English";
		}

		mContext = this;
		// Pre-Initialize the Http Instance Obj
		IMFeedbackHttp.getInstance().initialize(mContext);
		// IMFeedbackHttp gets the language as passed; the next line converts it for the local
		// uses.
		IMFeedbackHttp.getInstance().setLanguage(sLanguage);
		sLanguage = Helper.changeLanguage(sLanguage);
		dynamicLanguage(sLanguage);// dynamic change language
		setContentView(R.layout.activity_feedback);
		// Detail paths and the last-update path both use this value, so it must be set before
		// onResume runs.
		Constants.CURRENT_PACKAGE_NAME = getPackageName();
		feedbackLa = new FileAdapter(this);
		backBtn = (Button) findViewById(R.id.feedback_back);
		contactBtn = (Button) findViewById(R.id.feedback_contact);
		feedbackLv = (ListView) findViewById(R.id.feedback_listview);
		messageBtn = (Button) findViewById(R.id.feedback_new_message);
		topSerachBar = (LinearLayout) findViewById(R.id.top_serach_bar);
		searchView = (SearchView) findViewById(R.id.feedback_search_view);
		searchView.setOnQueryTextListener(searchListener);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getResources().getString(R.string.feedback_serch_hint));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On API 14 and later the search view starts expanded rather than iconified.
			searchView.onActionViewExpanded();
		}
		relativeLyoutBottomBar = (RelativeLayout) findViewById(R.id.feedback_bottom_bar);
		topTitle = (TextView) findViewById(R.id.feedback_list);
		messageRedPot = (ImageView) findViewById(R.id.feedback_newmessage_redpot);
		messageNumber = (TextView) findViewById(R.id.feedback_newmessage_number);

		messageRedPot.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the search and bottom bars that opening a category hid, even when the
				// screen is about to finish.
				viewsSwitch(View.VISIBLE);
				topTitle.setText(R.string.feedback_list_title);
				IMLogger.d("currentDirectory = " + currentDirectory);
				// From questions this returns to categories; from categories it closes the screen.
				if (currentDirectory == 1) {
					currentDirectory = 0;
				} else if (currentDirectory == 0) {
					finish();
					return;
				}
				feedbackLa.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
			}
		});

		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMFeedbackActivity.this, IMFeedbackReportActivity.class);
				startActivity(intent);
			}
		});

		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageRedPot.setVisibility(View.GONE);
				Intent intent = new Intent(IMFeedbackActivity.this, IMFeedbackNewMessageActivity.class);
				startActivity(intent);
			}
		});

		feedbackLv.setAdapter(feedbackLa);
		feedbackLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Holds the last category opened; a question's detail gets its own category.
			String category = null;

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String displayContent = feedbackLa.getItem(position);
				IMLogger.d("item = " + displayContent);

				// The level comes from the clicked text: in a search result, a category name opens
				// its questions and any other row opens a detail page.
				if (categoryNameArrayList.contains(displayContent)) {
					currentDirectory = 0;
				} else {
					currentDirectory = 1;
				}
				if (currentDirectory == 0) {
					ArrayList<String> tmp = categoryNameAndItsFAQHashMap.get(displayContent);
					// An empty category shows a hint instead of opening.
					if (tmp.size() > 0) {
						viewsSwitch(View.GONE);
						feedbackLa.replaceDisplayObjects(tmp);
						currentDirectory = 1;
						topTitle.setText(displayContent);
						category = displayContent;
						IMLogger.d("item category  = " + category);
					} else {
						Toast.makeText(mContext, R.string.empty_directory_hint, Toast.LENGTH_SHORT).show();
					}
				} else if (currentDirectory == 1) {
					Intent intent = new Intent(IMFeedbackActivity.this, IMFeedbackItemActivity.class);
					String faqID = fAQAndIDHashMap.get(displayContent);
					// Path: storage root, package, FAQ detail directory, language, separator,
					// per-language directory, then the FAQ id looked up by title.
					String ItemDetail = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME
							+ Constants.FAQ_DETAIL_DIRECTORY + sLanguage + File.separator
							+ Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + faqID;
					IMLogger.d("Detail path = " + ItemDetail);
					intent.putExtra("detail_path", ItemDetail);
					intent.putExtra("faq_id", faqID);
					// Rescans every category; when a title is in several, the last one in list
					// order wins. If none holds it, the last opened category stays.
					for (String name : categoryNameArrayList) {
						if (categoryNameAndItsFAQHashMap.get(name).contains(displayContent)) {
							category = name;
						}
					}
					intent.putExtra("item_category", category);
					IMLogger.d("category = " + category);
					startActivity(intent);
				}
			}
		});

		// Started once per creation; it only turns the red dot on.
		new Thread(new PrepareData4MessageButton()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent mIntent = this.getIntent();
		if (mIntent != null) {
			IMLogger.d(mIntent.getExtras());
		}
		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(true);
		searchView.requestFocus();

		// Runs on every resume; the worker below splits whatever list is stored locally at that
		// moment.
		pullTotalInfoFromBackend(sLanguage);

		new Thread(new PrepareData4ListView(sLanguage)).start();
	}

	private void pullTotalInfoFromBackend(String sLanguage) {
		try {
			// Used when the last-update file is empty or its first line is blank.
			String dtLastUpdate = "2015-08-01 14:00:00";
			File dtLastUpdateFile = Helper.createNewFile(Constants.FILES_STORE_ROOT_PATH
					+ Constants.CURRENT_PACKAGE_NAME + Constants.FAQ_DETAIL_DIRECTORY + sLanguage
					+ Constants.EACH_LANGUAGE_LASTUPDATE_FILE);
			if (dtLastUpdateFile.length() > 0) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(dtLastUpdateFile));
				// Only the first line of the file is read.
				String temp = bufferedReader.readLine();
				if (temp != null && temp.length() != 0) {
					dtLastUpdate = temp;
				}
				bufferedReader.close();
			}
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.add("iAppId", String.valueOf(IMFeedbackHttp.gameId));
			mRequestParams.add("sLanguage", sLanguage);
			mRequestParams.add("dtLastUpdate", dtLastUpdate);
			// Registered before the fetch so IMFeedbackHttp can post its results to this handler.
			IMFeedbackHttp.getInstance().setCommonHandler(handler);
			IMFeedbackHttp.getInstance().fetchAllFAQ(mRequestParams, sLanguage);
			IMFeedbackHttp.getInstance().fetchFeedback();
			IMLogger.d("pullTotalInfoFromBackend  params:" + mRequestParams.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void viewsSwitch(int secondLayer) {
		// The top bar, search box, message button and bottom bar are always shown or hidden
		// together; question pages use GONE.
		topSerachBar.setVisibility(secondLayer);
		searchView.setVisibility(secondLayer);
		messageBtn.setVisibility(secondLayer);
		relativeLyoutBottomBar.setVisibility(secondLayer);
	}

	/**
	 * 将总得FAQ内容数据结构转换为HashMap形式 将弹出的目录对应的FAQ题目的数据结构读入变量中（categoryNameArrayList）
	 * 每道FAQ题目和其ID建立起的映射（fAQAndIDHashMap）
	 * 
	 * @param language
	 *            FAQ内容的语言
	 */
	private synchronized void splitCategoryAndFAQ2HashMap(String language, boolean forceUpdate) {
		// Synchronized on the activity, the same lock the handler takes, so the worker and the UI
		// thread never rebuild the maps at once.
		IMLogger.d(" forceUpdate = " + forceUpdate);
		if (forceUpdate) {
			// Rebuilds only when forced and at least one list is missing, so the worker does
			// nothing once the lists exist.
			if ((categoryNameAndItsFAQHashMap == null) || (categoryNameArrayList == null) || (totalFAQContent == null)) {
				ArrayList<FAQContentBean> FAQArrayListTmp = IMFeedbackHttp.getInstance().getFAQContentList(language);
				// With no stored FAQs the old state is kept; after the handler cleared the map it
				// stays null.
				if (FAQArrayListTmp == null || FAQArrayListTmp.size() == 0) {
					return;
				}
				categoryNameAndItsFAQHashMap = new HashMap<String, ArrayList<String>>();
				ArrayList<String> subFAQList;
				categoryNameArrayList = new ArrayList<String>();
				totalFAQContent = new ArrayList<String>();
				fAQAndIDHashMap = new HashMap<String, String>();
				IMLogger.d("Split FAQContent start ...  ");
				// Example: beans (A,q1), (B,q2), (A,q3) give categories [A,B], search source
				// [A,q1,B,q2,q3] and map A→[q1,q3], B→[q2].
				for (FAQContentBean FAQContentTmp : FAQArrayListTmp) {
					subFAQList = categoryNameAndItsFAQHashMap.get(FAQContentTmp.sCategoryName);
					if (subFAQList == null) {
						subFAQList = new ArrayList<String>();
						categoryNameArrayList.add(FAQContentTmp.sCategoryName);
						totalFAQContent.add(FAQContentTmp.sCategoryName);
					}
					// A title that repeats maps to the id put last, while the search source lists
					// it once per occurrence.
					fAQAndIDHashMap.put(FAQContentTmp.sFaqTitle, FAQContentTmp.iFaqId);
					totalFAQContent.add(FAQContentTmp.sFaqTitle);
					subFAQList.add(FAQContentTmp.sFaqTitle);
					categoryNameAndItsFAQHashMap.put(FAQContentTmp.sCategoryName, subFAQList);
				}
				IMLogger.d("Split FAQContent end ...  ");
			}
		}
	}

	private class PrepareData4ListView implements Runnable {
		private String language;

		public PrepareData4ListView(String language) {
			this.language = language;
		}

		@Override
		public void run() {
			splitCategoryAndFAQ2HashMap(language, true);
			// Sent even when the split returned early, so the handler then refreshes with whatever
			// lists exist.
			handler.sendEmptyMessage(100001);
		}
	}

	private class PrepareData4MessageButton implements Runnable {
		private PrepareData4MessageButton() {
		}

		@Override
		public void run() {
			// Only a positive local unread count shows the red dot.
			if (IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal(sLanguage) > 0) {
				if (handler != null) {
					handler.sendEmptyMessage(100002);
				}
			}
		}
	};
}
