/*
 * Lists the user's feedback conversations from a per-user status file and opens a chosen one in
 * the conversation screen. Each time the screen comes to the front, onResume reads the stored
 * ConversationStatusBean list, flattens each bean into a map of title, time and status, and hands
 * those maps to the inner adapter, which draws the rows and picks each row's status icons. The
 * adapter's list is built in the same order as the bean list, so a clicked row position indexes
 * the bean list directly. The contact button opens the report form to start a new conversation.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IMFeedbackNewMessageActivity extends Activity
{
	private Button backBtn ;
	private Button contactBtn ;
	private ListView newMessageLv ;
	private int newMessageStatus = 0 ;
	private int newMessageNumber = 0 ;
	private IMFileUtils<ConversationStatusBean> fileUtils ;
	NewMessageAdapter newMessageAdapter = null;
	/**
	 * List from the last onResume read; item clicks look beans up here by row position. It is null
	 * until onResume has run.
	 */
	private ArrayList<ConversationStatusBean> arrayListConversationStatus;
	
	/**
	 * Adapter over maps keyed "title", "time" and "status". It starts with an empty list, so the
	 * list view shows no rows until data is set.
	 */
	public class NewMessageAdapter extends BaseAdapter
    {
        private ArrayList<HashMap<String, Object>> listItem;
        private LayoutInflater mInflater;
        
        public NewMessageAdapter(Context context)
        {
        	mInflater = LayoutInflater.from(context);
        	listItem = new ArrayList<HashMap<String, Object>>();
        }
        
        /**
         * Swaps in the new list by reference; the caller then has to call notifyDataSetChanged, as
         * updateDisplayListAdapterContent does.
         */
        public void setData(ArrayList<HashMap<String, Object>> listitem){
        	this.listItem = listitem;
        }

        @Override
        public int getCount()
        {
            return listItem.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position)
        {
            // Positions past the end give null, and getView calls get on the result directly, so
            // it relies on only being asked for positions below getCount.
            if (position < listItem.size())
            {
                return listItem.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	if(convertView == null)
        	{
        		convertView = mInflater.inflate(R.layout.feedback_message_list_item, null);
        	}
        	
        	TextView title = IMViewHolder.get(convertView, R.id.feedback_ticket_list_item_title);
        	// The "title" and "time" values must not be null, because toString is called on each.
        	title.setText(getItem(position).get("title").toString());
        	TextView updatetime = IMViewHolder.get(convertView, R.id.feedback_ticket_list_item_updatetime);
        	updatetime.setText(getItem(position).get("time").toString());
        	
        	ImageView mail = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessageitem_mail);
        	ImageView redpot = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessage_redpot);
        	TextView newMessageNum = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessage_number);
        	
        	TextView closed = IMViewHolder.get(convertView, R.id.feedback_ticket_list_message_close);
        	
        	// 0: closed, 1: unread reply, 2: open without new reply
        	switch((Integer)getItem(position).get("status"))
        	{
        		// The status must be stored as an Integer for the unboxing cast to work. A value
        		// other than 0, 1 or 2 matches no case, so a recycled row keeps the visibility it
        		// had before. The number label is hidden in all three cases.
        		case 0:
        			closed.setVisibility(View.VISIBLE);
        			redpot.setVisibility(View.GONE);
        			newMessageNum.setVisibility(View.GONE);
        			mail.setVisibility(View.GONE);
        			break;
        		case 1:
        			closed.setVisibility(View.GONE);
        			newMessageNum.setVisibility(View.GONE);
        			redpot.setVisibility(View.VISIBLE);
        			mail.setVisibility(View.VISIBLE);
        			break;
        		case 2:
        			closed.setVisibility(View.GONE);
        			newMessageNum.setVisibility(View.GONE);
        			redpot.setVisibility(View.GONE);
        			mail.setVisibility(View.VISIBLE);
        			break;
        	}  
            return convertView;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.feedback_message_list);
		
		if(Constants.CURRENT_PACKAGE_NAME == null)
		{
			Constants.CURRENT_PACKAGE_NAME = this.getPackageName() ;
		}
		
		backBtn = (Button)findViewById(R.id.feedback_back);
		contactBtn = (Button)findViewById(R.id.feedback_contact);
		newMessageLv = (ListView)findViewById(R.id.feedback_ticket_listview);
		
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				IMFeedbackNewMessageActivity.this.finish();
			}
		});
		
		contactBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				// Opens an empty report form; a conversation created there shows up here on the
				// next onResume.
				Intent intent = new Intent(IMFeedbackNewMessageActivity.this, IMFeedbackReportActivity.class);
				startActivity(intent);
			}
		});
		
		newMessageAdapter = new NewMessageAdapter(IMFeedbackNewMessageActivity.this);
		newMessageLv.setAdapter(newMessageAdapter);
		
		newMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				// Clicks are ignored while no status list has been read.
				if(arrayListConversationStatus != null)
				{
					Intent intent = new Intent(IMFeedbackNewMessageActivity.this, IMFeedbackConversationActivity.class);
					// The row position can index the bean list because
					// updateDisplayListAdapterContent built the rows from this list in the same
					// order.
					ConversationStatusBean tmp = arrayListConversationStatus.get(position);
					IMLogger.d("NewFeebackListView onItemClick at = " +  position 
							+" , and its conversationId is " + tmp.getConversiontId());
					
					intent.putExtra("conversation_instance", tmp);
					// false here marks an existing conversation; the report screen passes true for
					// a newly created one.
					intent.putExtra("new_consaid", false);
					intent.putExtra("consaTitle", tmp.getTitle());
					IMFeedbackNewMessageActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Builds one map per bean, in list order, and pushes them to the adapter. The list must not be
	 * null, since its size is read without a check.
	 */
	private void updateDisplayListAdapterContent(ArrayList<ConversationStatusBean> arrayListCS)
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		
		for(int i = 0; i < arrayListCS.size(); i++){
			HashMap<String,Object> listItemHashMap = new HashMap<String,Object>();
			ConversationStatusBean cs = arrayListCS.get(i);
			IMLogger.d(cs.toString());
			listItemHashMap.put("title", cs.getTitle());
			listItemHashMap.put("time", cs.getLastUpdate());
			listItemHashMap.put("status", cs.getStatus());
			arrayList.add(listItemHashMap);
		}
		
		// The adapter is created in onCreate, which runs before onResume, so it is set by the time
		// this is reached from there.
		if(newMessageAdapter != null)
		{
			newMessageAdapter.setData(arrayList);
			newMessageAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		fileUtils = new IMFileUtils<ConversationStatusBean>();
		
		// The path is the root, this package's name, the users directory, the current openId, a
		// separator and the status file name, so each openId reads its own file. openId is read
		// again on every resume.
		String target = Constants.FILES_STORE_ROOT_PATH + this.getPackageName() + Constants.USERS_DIRECTORY + IMFeedbackHttp.openId + File.separator +  Constants.CONVERSATION_STATUS_FILE ;
		// Reading here rather than in onCreate refreshes the list after returning from a
		// conversation or from a new report.
		arrayListConversationStatus = fileUtils.objectRead(target);
		updateDisplayListAdapterContent(arrayListConversationStatus);
	}
}
