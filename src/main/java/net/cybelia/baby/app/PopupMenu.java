package net.cybelia.baby.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;

/**
 * 弹出菜单：PopupWindow里的列表，点击回调的id参数是addItem时给的id。
 */
public class PopupMenu {

	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	private ListView mListMenu;
	private MenuAdapter mAdapter;
	private List<MenuItem> mItems = new ArrayList<MenuItem>();

	public PopupMenu(Activity activity) {
		mLayoutInflater = LayoutInflater.from(activity);
		// There is no parent yet, so the popup's size comes from the PopupWindow below.
		View view = mLayoutInflater.inflate(R.layout.popup_menu, null);
		mListMenu = (ListView) view.findViewById(R.id.listMenu);
		mAdapter = new MenuAdapter();
		mListMenu.setAdapter(mAdapter);

		// Focusable, so the popup takes touches and Back closes it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景后点击外部可关闭菜单
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * The id is not checked for uniqueness; two items with the same id report the same id to the
	 * listener. Each add refreshes the list.
	 */
	public void addItem(int id, int iconResId, int titleResId) {
		mItems.add(new MenuItem(id, iconResId, titleResId));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The listener's id argument is the item's id from addItem, not its position.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListMenu.setOnItemClickListener(listener);
	}

	/**
	 * 在anchor下方显示，右边与anchor对齐
	 */
	public void showAsDropDown(View anchor) {
		// The gravity overload of showAsDropDown needs API 19.
		mPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Read directly by MenuAdapter; the fields are never changed after construction.
	 */
	private static class MenuItem {
		private int id;
		private int iconResId;
		private int titleResId;

		public MenuItem(int id, int iconResId, int titleResId) {
			this.id = id;
			this.iconResId = iconResId;
			this.titleResId = titleResId;
		}
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * 返回菜单项的id，作为OnItemClickListener的id参数
		 */
		@Override
		public long getItemId(int position) {
			return mItems.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so the icon and title are set again for every position.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.popup_menu_item, parent, false);
			}
			MenuItem item = mItems.get(position);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			TextView textTitle = (TextView) convertView.findViewById(R.id.textTitle);
			imgIcon.setImageResource(item.iconResId);
			textTitle.setText(item.titleResId);
			return convertView;
		}
	}

}
