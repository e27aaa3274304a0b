/*
 * Shows parallel arrays of labels and int values in a spinner-style list. Each row displays the
 * label at a position, while getItem and getValue return the int at the same position. Rows are
 * recycled: a freshly inflated view gets a ViewHolder in its tag, so findViewById runs only once
 * per inflated row.
 */
package net.cybelia.baby.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cybelia.baby.R;

public class IntArrayAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mLayoutId;
	private int mTextId;
	private String[] mOptions;
	private int[] mValues;

	/**
	 * Uses the default row layout R.layout.spinner_item with its R.id.textTitle view. The values
	 * array must be at least as long as options.
	 */
	public IntArrayAdapter(Context context, String[] options, int[] values) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mOptions = options;
		mValues = values;
		mLayoutId = R.layout.spinner_item;
		mTextId = R.id.textTitle;
	}

	/**
	 * The custom layout and text ids apply only to getView. getDropDownView always uses its own
	 * fixed layout.
	 */
	public IntArrayAdapter(Context context, String[] options, int[] values,
			int layoutId, int textId) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mOptions = options;
		mValues = values;
		mLayoutId = layoutId;
		mTextId = textId;
	}

	public String getOption(int position) {
		return mOptions[position];
	}

	public int getValue(int position) {
		return mValues[position];
	}

	@Override
	public int getCount() {
		// The row count comes from the labels alone. If values is shorter, getItem and getValue
		// throw ArrayIndexOutOfBoundsException for the trailing rows.
		return mOptions.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the int value boxed as an Integer, not the label, so callers must cast the
		// result to Integer.
		return mValues[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is nothing to recycle, so a row is inflated and its
		// holder is attached as the tag. The else branch depends on every recycled view having
		// been built by this method.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) convertView.findViewById(mTextId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = getOption(position);
		if (item != null) {
			viewHolder.textTitle.setText(item);
			viewHolder.textTitle.setCompoundDrawablePadding(5);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The drop-down row ignores mLayoutId and mTextId, so it looks the same whichever
			// constructor was used.
			convertView = mLayoutInflater.inflate(R.layout.spinner_drop_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) convertView
					.findViewById(R.id.textTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = getOption(position);
		if (item != null) {
			viewHolder.textTitle.setText(item);
			viewHolder.textTitle.setCompoundDrawablePadding(5);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView textTitle;
	}
}
