/*
 * Shows the stored message history of one feedback conversation and lets the user append replies
 * to it. onCreate reads the conversation's status bean from the launching intent and builds a file
 * path for that user and conversation. It loads the detail list from that path and closes the
 * screen if nothing loads. It then updates the conversation's stored status and wires the reply
 * button. A reply is sent over HTTP, written to the same file, and inserted at the front of the
 * in-memory list. The inner adapter renders that shared list directly, so changes to it show up
 * after notifyDataSetChanged.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.File;
import java.util.ArrayList;

public class IMFeedbackConversationActivity extends Activity {
    private Context mContext;
    private IMFileUtils<ConversationDetailBean> fileUtils;
    private ArrayList<ConversationDetailBean> conversationDetailList;
    private Button feedbackConversationReply;
    private Button feedbackConversationBackBtn;
    private EditText feedbackConversationInput;
    private ListView feedbackConversationLv;
    private FeedbackConversationAdapter feedbackConversationAdapter = null;
    private String target;

    private TextView title;
    private TextView feedbackConversationTitleTxt;

    private ConversationStatusBean statusBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_conversation);

        mContext = this;
        fileUtils = new IMFileUtils<ConversationDetailBean>();

        title = (TextView) this.findViewById(R.id.feedback_reply_title);

        Intent intent = this.getIntent();

        if (null != intent) {
            statusBean = (ConversationStatusBean) intent.getSerializableExtra("conversation_instance");
            IMLogger.d(statusBean.toString());

            // The path joins the storage root, package name, users directory, the HTTP layer's
            // openId, the detail directory and the conversation id. Every conversation therefore
            // gets its own file under the current user.
            target = Constants.FILES_STORE_ROOT_PATH + this.getPackageName() + Constants.USERS_DIRECTORY
                    + IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY
                    + statusBean.getConversiontId();
            IMLogger.d(target + " , " + Constants.CURRENT_PACKAGE_NAME);
            // A null result here closes the activity below, before any listener or adapter exists.
            conversationDetailList = fileUtils.objectRead(target);
        }


        // The "consaTitle" extra sets the title first. A non-empty "title_name" extra then
        // replaces it: with "A" and "B" the title shows "B", and with "A" and "" it keeps "A".
        title.setText(intent.getStringExtra("consaTitle"));
        String consaTitle = intent.getStringExtra("title_name");
        if (null != consaTitle && !consaTitle.isEmpty()) {
            title.setText(consaTitle);
        }
        // Returning right after finish() keeps the remaining setup from running with a null list,
        // which the adapter's getCount would dereference.
        if (null == conversationDetailList) {
            finish();
            return;
        }

        feedbackConversationReply = (Button) findViewById(R.id.feedback_reply_sumbit);

        feedbackConversationInput = (EditText) findViewById(R.id.feedback_reply_input);

        // status 1: unread, mark as read (2); status 0: closed, replies disabled and its
        // replies marked read
        if (statusBean.getStatus() == 1) {
            // In both branches the stored unread count is reset to 0 for this conversation id.
            IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(statusBean.getConversiontId()
                    , 2, 0);
        } else if(statusBean.getStatus() == 0) {
            IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(statusBean.getConversiontId()
                    , 0, 0);
            feedbackConversationReply.setEnabled(false);
            feedbackConversationInput.setEnabled(false);
        }
        feedbackConversationBackBtn = (Button) findViewById(R.id.feedback_reply_back);
        feedbackConversationBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackConversationInput = (EditText) findViewById(R.id.feedback_reply_input);
        feedbackConversationReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured before the field is cleared, so the field empties on every
                // click, even when the reply is then ignored as blank.
                String replyContent = feedbackConversationInput.getEditableText().toString();
                feedbackConversationInput.getEditableText().clear();

                // Input made only of whitespace, such as "   ", trims to length 0 and nothing is
                // sent or stored.
                if (null != replyContent && replyContent.trim().length() > 0) {
                    ConversationDetailBean conversationDetailBean = new ConversationDetailBean();
                    conversationDetailBean.sAuthor = mContext.getResources().getString(R.string.feedback_from_me);
                    conversationDetailBean.sContent = replyContent;
                    // The same date string is used for the list entry and for the status file's
                    // last-update date, so both stay in step.
                    conversationDetailBean.sLateUpdateDate = Helper.translateDate2String(null);

                    String replyTitle = statusBean.getTitle();
                    int feedbackCategoryId = statusBean.getFeedbackCategoryId();
                    int conversationId = statusBean.getConversiontId();
                    RequestParams requestParams = IMFeedbackRequestInfo.buildSendFeedbackRequestParams(replyTitle, replyContent,
                            feedbackCategoryId, conversationId, 2);
                    IMFeedbackHttp.getInstance().sendFeedback(requestParams, null, replyTitle, replyContent,
                            conversationDetailBean.sAuthor, feedbackCategoryId);
                    IMFileUtils.IMFileStatusUtils.updateLastDateByConversationID(conversationId, conversationDetailBean.sLateUpdateDate);
                    // The reply is written to the target path that onCreate read the list from.
                    fileUtils.objectWrite(conversationDetailBean, target, true);
                    // Inserting at index 0 together with setSelection(0) puts the new reply at the
                    // top and scrolls the list to it.
                    conversationDetailList.add(0, conversationDetailBean);
                    // The adapter and list view are assigned at the end of onCreate, after this
                    // listener is registered.
                    if (feedbackConversationAdapter != null) {
                        feedbackConversationAdapter.notifyDataSetChanged();
                        feedbackConversationLv.setSelection(0);
                    }
                }
            }
        });
        // By this point the list is known to be non-null, because of the early return above.
        feedbackConversationAdapter = new FeedbackConversationAdapter();
        feedbackConversationLv = (ListView) findViewById(R.id.feedback_conversation_listview);
        feedbackConversationLv.setAdapter(feedbackConversationAdapter);
    }

    /**
     * Reads the activity's conversationDetailList directly instead of holding a copy, so items
     * added by the reply handler appear once it is notified.
     */
    class FeedbackConversationAdapter extends BaseAdapter {
        LayoutInflater layoutInflaterInstance = null;

        {
            // This instance initializer gets the inflater from the enclosing activity when the
            // adapter is constructed.
            layoutInflaterInstance = (LayoutInflater) IMFeedbackConversationActivity.this.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public int getCount() {
            return conversationDetailList.size();
        }

        @Override
        public ConversationDetailBean getItem(int position) {
            return conversationDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change whenever a reply is inserted at index 0.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a new row is inflated. The three text fields
            // are then filled again, so no stale values remain.
            if (convertView == null) {
                convertView = layoutInflaterInstance.inflate(R.layout.feedback_conversation_list_item, null);
            }

            TextView fromWho = IMViewHolder.get(convertView, R.id.feedback_conversation_item_fromwho);
            TextView updataTime = IMViewHolder.get(convertView, R.id.feedback_conversation_item_updatetime);
            TextView content = IMViewHolder.get(convertView, R.id.feedback_conversation_item_content);
            ConversationDetailBean detailBeans = getItem(position);
            // The author is shown after a localized label and a colon.
            fromWho.setText(IMFeedbackConversationActivity.this.getString(R.string.feedback_message_from_text) + ":" + detailBeans.sAuthor);
            updataTime.setText(detailBeans.sLateUpdateDate);
            content.setText(detailBeans.sContent);

            return convertView;
        }
    }
}
