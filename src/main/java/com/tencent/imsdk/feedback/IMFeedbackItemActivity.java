/*
 * Shows one FAQ entry and lets the user vote once on whether it helped. The launching intent
 * supplies the FAQ id, a local file path for the detail page and a category label; the label
 * becomes the header text and the file is loaded into the WebView. Votes go through the shared
 * IMFeedbackHttp singleton, which is handed this activity as its context before any button is
 * wired. Pressing either vote button disables both.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.tool.etc.IMLogger;

public class IMFeedbackItemActivity extends Activity
{
	private WebView feedbackItemWebview ;
	private Button feedbackBtn = null ;
	private String itemCategory ;
	
	private TextView feedbackCategoryTxt = null ;
	private Button feedbackHelpfulyes = null;
	private Button feedbackHelpfulno =null;
	
	private String faqID  = null;
	private String detailPath = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.feedback_item_webview);
		
		// The package name is cached in the shared Constants only if no feedback screen has set it
		// yet.
		if(Constants.CURRENT_PACKAGE_NAME == null)
		{
			Constants.CURRENT_PACKAGE_NAME = this.getPackageName() ;
		}
		
		Intent prevIntent = getIntent() ;
		if(prevIntent != null)
		{
			// Without extras all three fields stay null: the header shows no text, no page is
			// loaded, and a vote passes a null FAQ id.
			if(prevIntent.getExtras() != null)
			{
				faqID = prevIntent.getStringExtra("faq_id") ;
				detailPath = prevIntent.getStringExtra("detail_path");
				itemCategory = prevIntent.getStringExtra("item_category") ;
			}
			else
			{
				IMLogger.e("Extras is Empty ... ");
			}
		}
		// Registers this activity with the singleton before either vote button can be clicked.
		IMFeedbackHttp.getInstance().setmContext(this);
		feedbackBtn = (Button)findViewById(R.id.feedback_webview_back) ;
		feedbackCategoryTxt = (TextView)findViewById(R.id.feedback_webview_category);
		feedbackItemWebview = (WebView)findViewById(R.id.feedback_item_webview) ;
		feedbackHelpfulyes = (Button)findViewById(R.id.feedback_helpfulornot_yes);
		feedbackHelpfulno = (Button)findViewById(R.id.feedback_helpfulornot_no);
		
		feedbackCategoryTxt.setText(itemCategory);
		
		IMLogger.d("detailPath = " + detailPath);
		if(detailPath != null)
		{
			feedbackItemWebview.loadUrl("file://" + detailPath);
		}
		
		feedbackBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				IMFeedbackItemActivity.this.finish() ;
			}
		});
		
		// Vote 1 marks the FAQ as helpful
		feedbackHelpfulyes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				IMFeedbackHttp.getInstance().voteFAQ(1, faqID);
				
				// Disabling both buttons stops a second or opposite vote from this screen; they
				// are enabled again only when the activity is recreated.
				feedbackHelpfulyes.setEnabled(false);
				feedbackHelpfulno.setEnabled(false);
			}
		});
		
		// Vote 2 marks the FAQ as not helpful
		feedbackHelpfulno.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				IMFeedbackHttp.getInstance().voteFAQ(2, faqID);
				
				feedbackHelpfulyes.setEnabled(false);
				feedbackHelpfulno.setEnabled(false);
			}
		});
	}
}
