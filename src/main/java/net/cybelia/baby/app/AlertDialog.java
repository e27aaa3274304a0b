/*
 * A custom dialog that takes all its content from a Builder: title, icon, message, an optional
 * custom view, an optional item list and up to three buttons. Builder only stores values; create
 * or show builds the dialog, and onCreate applies the stored values, shows the sections that were
 * set and wires their clicks. The list is drawn by ItemsAdapter from mItems, which onCreate fills
 * from the builder's items. setChecked and the ItemData flags keep the radio marks in select mode.
 */
package net.cybelia.baby.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.baby.R;

public class AlertDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Read during onCreate and again on each click, so changes to the builder's public fields
	 * before a click are seen by the handlers.
	 */
	private Builder mBuilder;
	
	private View mGroupTitle;
	private View mLine2;
	private View mLine;
	private ImageView mDialogIcon;
	private TextView mDialogTitle;
	private ImageButton mDialogClose;
	private TextView mDialogMessage;
	private LinearLayout mDialogView;
	private ListView mDialogItems;
	private View mBottomLine;
	private View mTopLine;

	private Button mButton1;

	private Button mButton2;

	private Button mButton3;

	private LinearLayout mButtonList;

	private Context mContext;

	/**
	 * Empty until onCreate copies the builder's items into it, so setChecked needs the dialog to
	 * have been created with items.
	 */
	private ArrayList<ItemData> mItems;
	
	/**
	 * Stays null when the builder has no items, and setChecked calls it without a check.
	 */
	private ItemsAdapter mAdapter;

	/**
	 * Stored as the row's tag so that a recycled row finds its text view without another
	 * findViewById.
	 */
	private static final class ViewHolder {
		public TextView textTitle;
	}

	/** 列表的Adapter */
	private final class ItemsAdapter extends BaseAdapter {
		
		private Context mContext;

		public ItemsAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_item, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ItemData item = mItems.get(position);
			// The radio drawable is set on every bind, including to none outside select mode,
			// because a recycled row would otherwise keep the previous row's mark.
			if (mBuilder.mSelectMode) {
				if (item.checked) {
					viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_checked, 0);
				} else {
					viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_unchecked, 0);
				}
			} else {
				viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			viewHolder.textTitle.setText(item.name);
			
			return convertView;
		}
		
	}

	/**
	 * Only stores the arguments; the views are built later in onCreate.
	 */
	public AlertDialog(Context context, Builder builder) {
		super(context, R.style.Theme_Dialog_Custom);
		mContext = context;
		mBuilder = builder;
		mItems = new ArrayList<ItemData>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because the window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
		
		DisplayMetrics display = getDisplayMetrics(mContext);
		// The width is 90% of the shorter screen side, so a 720x1280 screen gives 648 px in either
		// orientation.
		int width = display.widthPixels < display.heightPixels ? display.widthPixels : display.heightPixels;
		setContentView(dialogView, new ViewGroup.LayoutParams((int)(width * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mGroupTitle = findViewById(R.id.groupTitle);
		mLine = findViewById(R.id.line);
		mLine2 = findViewById(R.id.line2);
		mDialogIcon = (ImageView) findViewById(R.id.dialogIcon);
		mDialogTitle = (TextView) findViewById(R.id.dialogTitle);
		mDialogClose = (ImageButton) findViewById(R.id.dialogClose);
		mDialogMessage = (TextView) findViewById(R.id.dialogMessage);
		mDialogView = (LinearLayout) findViewById(R.id.dialogView);
		mDialogItems = (ListView) findViewById(R.id.dialogItems);
		mBottomLine = findViewById(R.id.bottomLine);
		mTopLine = findViewById(R.id.topLine);
		
		mDialogClose.setOnClickListener(this);
		
		setCancelable(mBuilder.mCancelable);
		
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		mButton3 = (Button) findViewById(R.id.button3);
		mButtonList = (LinearLayout) findViewById(R.id.buttonList);
		
		if (mBuilder.mIconId != 0) {
			mDialogIcon.setImageResource(mBuilder.mIconId);
		}
		
		// An empty title hides the whole title group and its top line, and with them the icon and
		// the close button.
		if (!TextUtils.isEmpty(mBuilder.mTitle)) {
			mDialogTitle.setText(mBuilder.mTitle);
		} else {
			mGroupTitle.setVisibility(View.GONE);
			mTopLine.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mBuilder.mMessage)) {
			mDialogMessage.setText(mBuilder.mMessage);
			mDialogMessage.setVisibility(View.VISIBLE);
		}
		
		if (mBuilder.mView != null) {
			mDialogView.addView(mBuilder.mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mDialogView.setVisibility(View.VISIBLE);
		}
		
		// The builder's ItemData objects are added themselves, so marking the selected one also
		// changes the caller's array.
		if (mBuilder.mItems != null) {
			for (int i = 0; i < mBuilder.mItems.length; i++) {
				ItemData item = mBuilder.mItems[i];
				// mSelectIndex defaults to 0, so the first item starts checked unless another
				// index is set; an index out of range checks nothing.
				if (i == mBuilder.mSelectIndex) {
					item.setChecked(true);
				}
				mItems.add(item);
			}
			
			mAdapter = new ItemsAdapter(mContext);
			mDialogItems.setAdapter(mAdapter);
			mDialogItems.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached even without items; position is the tapped row, and the dialog
		// closes afterwards only when auto dismiss is on.
		mDialogItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mBuilder.mOnItemClickListener != null) {
					mBuilder.mOnItemClickListener.onClick(AlertDialog.this, position);
				}
				
				if (mBuilder.mAutoDismiss) {
					dismiss();
				}
			}
		});
		
		boolean hasButton = false;
		
		if (!TextUtils.isEmpty(mBuilder.mButton1)) {
			mButton1.setText(mBuilder.mButton1);
			mButton1.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			hasButton = true;
		}
		mButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a listener, the dialog closes only if auto dismiss is on; with none, the
				// button always closes it. Each button passes 0 as which, so a shared listener
				// cannot tell the buttons apart by that value.
				if (mBuilder.mOnClickListener1 != null) {
					mBuilder.mOnClickListener1.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});
		
		if (!TextUtils.isEmpty(mBuilder.mButton2)) {
			mButton2.setText(mBuilder.mButton2);
			mButton2.setVisibility(View.VISIBLE);
			// The divider before button 2 is shown only with button 2, and the one before button 3
			// only with button 3.
			mLine.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			hasButton = true;
		}
		mButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBuilder.mOnClickListener2 != null) {
					mBuilder.mOnClickListener2.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});
		
		if (!TextUtils.isEmpty(mBuilder.mButton3)) {
			mButton3.setText(mBuilder.mButton3);
			mButton3.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.VISIBLE);
			hasButton = true;
		}
		mButton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBuilder.mOnClickListener3 != null) {
					mBuilder.mOnClickListener3.onClick(AlertDialog.this, 0);
					if (mBuilder.mAutoDismiss) {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		});
		
		// The bottom line is shown only when at least one button has text.
		mBottomLine.setVisibility(hasButton ? View.VISIBLE : View.GONE);
		
		if (mBuilder.mOnDismissListener != null) {
			setOnDismissListener(mBuilder.mOnDismissListener );
		}
		
		if (mBuilder.mOnCancelListener != null) {
			setOnCancelListener(mBuilder.mOnCancelListener );
		}
	}
	
	/**
	 * Requires onCreate to have run with items; the index must be inside the list, and other items
	 * keep their state, so clearing a previous mark is up to the caller.
	 */
	public void setChecked(int index, boolean checked) {
		mItems.get(index).setChecked(checked);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the first child of the custom view container, which is the builder's view when one
	 * was set, and null otherwise.
	 */
	public View getView() {
		return mDialogView.getChildAt(0);
	}
	
	/**
	 * 获取屏幕密度  
	 * 
	 * @param context
	 * @return
	 */
	public final static DisplayMetrics getDisplayMetrics(Context context) {
		// Reads the metrics of the default display, which onCreate uses to size the dialog.
		WindowManager manage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics display = new DisplayMetrics();
		manage.getDefaultDisplay().getMetrics(display);
		return display;
	}

	/**
	 * Alert的构造器
	 * 
	 */
	public static final class Builder {
		
		private Context mContext;
		
		public String mTitle;
		public String mMessage;
		public ItemData[] mItems;
		public DialogInterface.OnClickListener mOnItemClickListener;
		public int mIconId = 0;
		public String mButton1;
		public String mButton2;
		public String mButton3;
		public boolean mCancelable = true;
		public DialogInterface.OnClickListener mOnClickListener1;
		public DialogInterface.OnClickListener mOnClickListener2;
		public DialogInterface.OnClickListener mOnClickListener3;
		public DialogInterface.OnDismissListener mOnDismissListener;
		public DialogInterface.OnCancelListener mOnCancelListener;
		/**
		 * Only turns on the radio marks; picking an item does not change its checked flag.
		 */
		public boolean mSelectMode = false;
		/**
		 * Applies to item clicks and to buttons that have a listener; buttons without a listener
		 * always close the dialog.
		 */
		public boolean mAutoDismiss = true;
		public int mSelectIndex = 0;
		public View mView;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setDialogIcon(int iconId) {
			mIconId = iconId;
			
			return this;
		}

		public Builder setDialogTitle(int title) {
			return setDialogTitle(mContext.getString(title));
		}

		public Builder setDialogTitle(String title) {
			mTitle = title;
			
			return this;
		}

		public Builder setDialogMessage(int desc) {
			return setDialogMessage(mContext.getString(desc));
		}

		public Builder setDialogMessage(String desc) {
			mMessage = desc;
			
			return this;
		}

		public Builder setDialogCancelable(boolean cancelable) {
			mCancelable = cancelable;
			
			return this;
		}
		
		public Builder setAutoDismiss(boolean auto) {
			mAutoDismiss = auto;
			
			return this;
		}
		
		public Builder setDialogView(View view) {
			mView = view;
			
			return this;
		}
		
		public Builder setDialogView(int layout) {
			mView = LayoutInflater.from(mContext).inflate(layout, null);
			
			return this;
		}

		public Builder setDialogItems(int array, DialogInterface.OnClickListener listener) {
			return setDialogItems(mContext.getResources().getStringArray(array), listener);
		}

		/**
		 * A null or empty array leaves the items set earlier unchanged, but the listener is still
		 * replaced.
		 */
		public Builder setDialogItems(String[] items, DialogInterface.OnClickListener listener) {
			if (items != null && items.length > 0) {
				mItems = new ItemData[items.length];
				for (int i = 0; i < items.length; i++) {
					mItems[i] = new ItemData(false, items[i]);
				}
			}
			mOnItemClickListener = listener;

			return this;
		}
		
		/**
		 * Keeps the array itself, so later changes to it before onCreate are shown, and onCreate's
		 * checked mark is written into it.
		 */
		public Builder setDialogItems(ItemData[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mOnItemClickListener = listener;
			
			return this;
		}
		
		public Builder selectMode(boolean mode) {
			mSelectMode = mode;
			
			return this;
		}
		
		public Builder setSelectIndex(int index) {
			mSelectIndex = index;
			
			return this;
		}

		public Builder setButton1(int text, DialogInterface.OnClickListener listener) {
			return setButton1(mContext.getString(text), listener);
		}

		public Builder setButton1(String text, DialogInterface.OnClickListener listener) {
			mButton1 = text;
			mOnClickListener1 = listener;
			
			return this;
		}

		public Builder setButton2(int text, DialogInterface.OnClickListener listener) {
			return setButton2(mContext.getString(text), listener);
		}

		public Builder setButton2(String text, DialogInterface.OnClickListener listener) {
			mButton2 = text;
			mOnClickListener2 = listener;
			
			return this;
		}

		public Builder setButton3(int text, DialogInterface.OnClickListener listener) {
			return setButton3(mContext.getString(text), listener);
		}
		
		public Builder setButton3(String text, DialogInterface.OnClickListener listener) {
			mButton3 = text;
			mOnClickListener3 = listener;
			
			return this;
		}
		
		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mOnDismissListener = listener;
			
			return this;
		}
		
		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			
			return this;
		}
		
		/**
		 * 创建一个Dialog
		 * 
		 * @return 返回创建的Dialog
		 */
		public AlertDialog create() {
			return new AlertDialog(mContext, this);
		}
		
		/**
		 * 创建并显示一个Dialog
		 * 
		 * @return 返回创建的Dialog
		 */
		public AlertDialog show() {
			// Each call builds a new dialog from the current builder values, so one builder can
			// make several dialogs.
			AlertDialog dialog = new AlertDialog(mContext, this);
			dialog.show();
			
			return dialog;
		}

	}
	
	/**
	 * 列表子项的数据构造器
	 * 
	 */
	public static final class ItemData {

		private boolean checked;
		
		private String name;

		public ItemData(boolean checked, String name) {
			this.checked = checked;
			this.name = name;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
	}

	/**
	 * Handles only the close button in the title bar, which dismisses the dialog without calling
	 * any builder listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == mDialogClose) {
			dismiss();
		}
	}

}
