/*
 * Form for sending a new feedback report made up of a title, an issue type picked from a spinner,
 * and the content. Submit builds the request parameters with IMFeedbackRequestInfo and passes them
 * to the IMFeedbackHttp singleton with an IUserInform callback. When that callback delivers the
 * new conversation's status bean, a dialog offers to open the conversation screen and closes this
 * form. The trimmed title is kept in a field because the dialog button reads it after the text box
 * has been cleared.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.tool.etc.IMLogger;

public class IMFeedbackReportActivity extends Activity
{
	private EditText titleEditText ;
	private EditText contentEditText ;
	private Spinner issueTypeSpinner ;
	
	private Button backBtn ;
	private Button sumbitBtn ;
	/**
	 * Holds the last submitted title for the dialog, which runs after titleEditText has been
	 * cleared.
	 */
	String title = "";
	
	/**
	 * Callback through which the HTTP layer hands back the status bean of the conversation just
	 * created.
	 */
	public interface IUserInform{

	    public void informUser(ConversationStatusBean cbs);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.feedback_report);
		
		if(Constants.CURRENT_PACKAGE_NAME == null)
		{
			Constants.CURRENT_PACKAGE_NAME = this.getPackageName() ;
		}
		
		backBtn = (Button)findViewById(R.id.feedback_report_back);
		titleEditText = (EditText)findViewById(R.id.feedback_report_issue_title);
		issueTypeSpinner =(Spinner)findViewById(R.id.feedback_report_issue_issuetype_spiner);
		contentEditText = (EditText)findViewById(R.id.feedback_report_issue_reportcontent);
		sumbitBtn = (Button)findViewById(R.id.feedback_report_issue_submit);
		
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				IMFeedbackReportActivity.this.finish() ;
			}
		});
		
		sumbitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				title = titleEditText.getText().toString().trim();
				
				String content = contentEditText.getText().toString().trim() ;
				
				// The category sent is the selected item id plus one; an item id of 0 sends
				// category 1.
				int categoryId = (int)(issueTypeSpinner.getSelectedItemId() + 1);
				
				// Nothing is sent unless both title and content are filled in
				if(title != null && title.length() != 0 && content != null && content.length() != 0)
				{
					// A title over 255 characters is sent as its first 255 characters.
					if(title.length() > 255)
					{
						title = title.substring(0, 255) ;
					}
					
					IMLogger.d("sendFeedback() start ... ");
					
					// This form always passes conversation id 0 and newOrOld 1.
					RequestParams params = IMFeedbackRequestInfo.buildSendFeedbackRequestParams(title, content, 
																							categoryId, 
																							0, 
																							1);
					
					IMFeedbackHttp.getInstance().sendFeedback(params, new IUserInform(){

						@Override
						public void informUser(final ConversationStatusBean cbs) 
						{
							displayRediretActivityDialog(cbs);
						}

					}, title, content, IMFeedbackReportActivity.this.getResources().getString(R.string.feedback_from_me), categoryId);
					
					// Both fields are cleared right after the request is handed off, before any
					// callback arrives.
					titleEditText.getEditableText().clear();
					contentEditText.getEditableText().clear();
				}
			}
		});
	}
	
	/**
	 * The dialog has only an OK button. It opens the conversation with new_consaid true and the
	 * saved title, then finishes this form so that Back does not return to it.
	 */
	private void  displayRediretActivityDialog(final ConversationStatusBean statusBean)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(IMFeedbackReportActivity.this);
		builder.setMessage(R.string.feedback_report_welcome_message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(IMFeedbackReportActivity.this, IMFeedbackConversationActivity.class);
				intent.putExtra("conversation_instance", statusBean);
				intent.putExtra("new_consaid", true);
				// The title goes under "title_name" here, whereas the message list passes it as
				// "consaTitle".
				intent.putExtra("title_name", title);
				IMFeedbackReportActivity.this.startActivity(intent);
				IMFeedbackReportActivity.this.finish();
			}
		});
		
		builder.show();
	}
}
