package com.tencent.imsdk.feedback;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Filterable list adapter for the FAQ categories and questions.
 */

public class FileAdapter extends BaseAdapter implements Filterable {
	private final Object mLock = new Object();
	private LayoutInflater layoutInflaterInstance;
	private Context mContext;
	/**
	 * mOriginalObjects is the unfiltered list, captured on the first filter. While it exists,
	 * additions go into it so they reappear when the query is cleared. replaceDisplayObjects with a
	 * new list drops it so the next filter captures the new list.
	 */
	private ArrayList<String> mTotalObjects = null, mOriginalObjects;
	private ArrayList<String> mObjects;
	private ValueFilter valueFilter;
	private String regularExpression = " ";// sperate words by space default

	public FileAdapter(Context context) {
		this(context, null);
	}

	public FileAdapter(Context context, ArrayList<String> objects) {
		if (null == context) {
			IMLogger.e("Context must not be null .");
		}
		mContext = context;
		if (objects == null) {
			mObjects = new ArrayList<String>();
		} else {
			// A list passed here is used directly, not copied.
			mObjects = objects;
		}
		layoutInflaterInstance = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		Log.i("FeedbackSystem", Integer.toString(mObjects.size()));
		return mObjects == null ? 0 : mObjects.size();
	}

	public void setRegularExpress(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * Copies the elements, so later changes to the caller's list are not seen. A null collection
	 * leaves the rows unchanged.
	 */
	public void replaceDisplayObjects(Collection<? extends String> collection) {
		synchronized (mLock) {
			if (null != collection) {
				if (mOriginalObjects != null) {
					mOriginalObjects.clear();
					mOriginalObjects = null;
				}
				if (mObjects != null) {
					mObjects.clear();
					mObjects.addAll(collection);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void addDisplayObjects(Collection<? extends String> collection) {
		synchronized (mLock) {
			if (mOriginalObjects != null) {
				mOriginalObjects.addAll(collection);
			} else {
				mObjects.addAll(collection);
			}
		}
		notifyDataSetChanged();
	}

	public void addDisplayObjects(String... items) {
		synchronized (mLock) {
			if (mOriginalObjects != null) {
				Collections.addAll(mOriginalObjects, items);
			} else {
				Collections.addAll(mObjects, items);
			}
		}
		notifyDataSetChanged();
	}

	public void setTotalObjects(ArrayList<String> input) {
		mTotalObjects = input;
	}

	/**
	 * if data source is ready for searching ...
	 */
	public boolean isReady4Seach() {
		if (mTotalObjects == null || mTotalObjects.size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public String getItem(int position) {
		return mObjects == null ? null : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Rows are recycled, so the layout is inflated only when no view is passed in.
			convertView = layoutInflaterInstance.inflate(R.layout.feedback_faq, null);
		}
		TextView textView = IMViewHolder.get(convertView, R.id.feedback_faq_text);
		if (textView != null) {
			textView.setText(getItem(position));
		} else {
			IMLogger.e("TextView is null");
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (valueFilter == null) {

			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The first filtering call captures the current rows as the list an empty query
			// restores.
			synchronized (mLock) {
				if (mOriginalObjects == null) {
					mOriginalObjects = new ArrayList<String>(mObjects);
				}
			}
			if (constraint == null || constraint.length() == 0) {
				ArrayList<String> temp4BackupObjects;
				synchronized (mLock) {
					// New rows given meanwhile drop the saved list: they are what an empty query shows.
					temp4BackupObjects = new ArrayList<String>(mOriginalObjects != null ? mOriginalObjects : mObjects);
				}
				results.values = temp4BackupObjects;
				results.count = temp4BackupObjects.size();
			} else {
				// Both sides are lowercased with the default locale, so matching ignores case.
				String filterString = constraint.toString().toLowerCase();
				ArrayList<String> temp4TotalObjects;
				synchronized (mLock) {
					// A non-empty query searches mTotalObjects, not the rows on screen, so results
					// can mix categories and questions. mTotalObjects must be set first;
					// isReady4Seach reports this.
					temp4TotalObjects = new ArrayList<String>(mTotalObjects);
				}
				int tempCountCircle = temp4TotalObjects.size();
				ArrayList<String> newFilterResult = new ArrayList<String>();
				String singleValue = null;
				for (int i = 0; i < tempCountCircle; i++) {
					singleValue = temp4TotalObjects.get(i);
					String lowerCaseSingleValue = singleValue.toLowerCase();
					// The query is split by the regular expression, which is a single space by
					// default. A value is kept if it contains any of the words. Example: "pay
					// login" keeps titles containing "pay" or "login". Empty words, from a leading
					// or double space, are skipped.
					String[] separateSearchContent = filterString.split(regularExpression);
					// keep the value if it contains any of the search words
					for (int j = 0; j < separateSearchContent.length; j++) {
						if (separateSearchContent[j].length() > 0 && lowerCaseSingleValue.contains(separateSearchContent[j])) {
							newFilterResult.add(singleValue);
							break;
						}
					}
				}
				results.values = newFilterResult;
				results.count = newFilterResult.size();
			}

			return results;
		}

		// Invoked in the UI thread to publish the filtering results in the user interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The adapter now shows the filter's own list. Later replaceDisplayObjects calls clear
			// and refill that list.
			mObjects = (ArrayList<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
