/*
 * Shows a dialog with a grid of share targets and sends the caller's share payload to the one the
 * user taps. The payload travels as a ShareData under the "extra_data" argument, set through the
 * setArguments(ShareData) overload. onCreateView reads that payload for the title and starts
 * LoadDataAsyncTask, which fills the grid with ShareItems from ShareUtils. A tap maps the item's
 * id to one of four methods. Each method builds an ACTION_SEND intent pinned to one package, and
 * if the intent cannot be started it shows a toast. The dialog closes after every tap.
 */
package net.cybelia.baby.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.data.ShareData;
import net.cybelia.baby.data.ShareItem;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.ShareUtils;

public class ShareFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener{

    private GridView mGridShare;
    private TextView mDialogTitle;
    private Context mContext;

    /**
     * The share payload, or null when no arguments were set. When it is null, every item tap shows
     * the failure toast.
     */
    private ShareData mData;

    private LayoutInflater mLayoutInflater;
    private ShareAdapter mAdapter;

    /**
     * The progress view, shown while the share targets load and hidden once they arrive.
     */
    private View mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom dialog theme is set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Activity activity = getActivity();
        mContext = activity.getBaseContext();

        // The inflater is kept so that ShareAdapter.getView can inflate grid cells.
        mLayoutInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_share, container, false);
        mProgress = view.findViewById(R.id.progress);
        mGridShare = (GridView) view.findViewById(R.id.gridShare);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        mGridShare.setOnItemClickListener(this);

        // The title shows the payload's subject only when the payload is present. The grid is
        // filled regardless by loadData().
        Bundle args = getArguments();
        if (args != null) {
            mData = args.getParcelable("extra_data");
            if (mData != null) {
                mDialogTitle.setText(mData.getSubject());
            }
        }

        loadData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() returns null when the fragment is not shown as a dialog, and in that case
        // sizing is skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Sets the window to 90% of the display width with a wrapping height. For example, a
            // width of 1080 px gives 972 px.
            int width = (int) (metrics.widthPixels * 0.9f);
            dialog.getWindow().setLayout(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Wraps the payload in a Bundle under the "extra_data" key that onCreateView reads. Call this
     * before the fragment is shown, because Fragment.setArguments rejects changes once the
     * fragment's state has been saved.
     */
    public void setArguments(ShareData data) {
        Bundle args = new Bundle();
        args.putParcelable("extra_data", data);
        setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    /**
     * Fetches the share targets from ShareUtils in doInBackground. mProgress is shown before the
     * fetch and hidden after it.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ShareItem> doInBackground(Void... params) {
            return ShareUtils.getShares(mContext);
        }

        @Override
        protected void onPostExecute(List<ShareItem> data) {
            super.onPostExecute(data);

            // A null or empty list leaves the grid without an adapter, so it has no cells and no
            // tap can reach onItemClick. The progress view is hidden either way.
            if (!NormalUtils.isEmpty(data)) {
                mAdapter = new ShareAdapter(data);
                mGridShare.setAdapter(mAdapter);
            }

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get returns null for an out-of-range position. The dialog is dismissed after both
        // branches, and also when the item's id matches no target in share().
        ShareItem shareItem = mAdapter.get(position);
        if (shareItem == null || mData == null || mData.isEmpty()) {
            toast(mContext, R.string.share_failure);
        } else {
            share(shareItem, mData);
        }

        dismiss();
    }

    private class ShareAdapter extends BaseAdapter {

        /**
         * The list of share items backing the grid; it may be null.
         */
        public List<ShareItem> mAllData;

        public ShareAdapter(List<ShareItem> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells.
            if (mAllData != null) {
                return mAllData.size();
            }

            return 0;
        }

        /**
         * A typed version of getItem with the same bounds check. It returns null instead of
         * throwing for a negative or too-large position.
         */
        public ShareItem get(int position) {
            if (mAllData != null
                    && position >= 0
                    && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null
                    && position >= 0
                    && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new cell is inflated and its child views cached in a ViewHolder tag. A recycled
            // cell reuses the holder stored in its tag, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.share_item,
                        parent, false);

                viewHolder = new ViewHolder();
                viewHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                viewHolder.mTextName = (TextView) convertView.findViewById(R.id.textName);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ShareItem data = get(position);
            // When no item exists at the position, a recycled cell keeps the icon and name from
            // its previous use.
            if (data != null) {

                // The icon resource id is resolved by the item using the context.
                int iconRes = data.getIcon(mContext);
                viewHolder.mImageIcon.setImageResource(iconRes);

                String name = data.getName();
                viewHolder.mTextName.setText(name);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView mImageIcon;
            private TextView mTextName;
        }
    }

    /**
     * Maps the item id to a target: 0 to shareWeixin, 1 to shareWeibo, 2 to shareQZone and 3 to
     * shareQQ. Any other id sends nothing.
     */
    public void share(ShareItem shareItem, ShareData shareData) {

        int itemId = shareItem.getId();

        if (0 == itemId) {
            shareWeixin(shareData);
        } else if (1 == itemId) {
            shareWeibo(shareData);
        } else if (2 == itemId) {
            shareQZone(shareData);
        } else if (3 == itemId) {
            shareQQ(shareData);
        }
    }

    private void shareWeixin(ShareData shareData) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.tencent.mm");

        int contentType = shareData.getType();
        String title = shareData.getTitle();
        String content = shareData.getText();
        String imagePath = shareData.getPath();
        String subject = shareData.getSubject();

        // 1: image, 0: text
        if (1 == contentType) {
            shareIntent.setType("image/*");

            File imageFile = new File(imagePath);
            // The path is wrapped in a File and turned into a Uri by NormalUtils.fromFile.
            shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, imageFile));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        } else if (contentType == 0) {
            shareIntent.setType("text/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        }

        // This extra is added for every content type, after the type-specific extras.
        shareIntent.putExtra("Kdescription", content); // only use in weixin

        // startActivity throws when no activity in the pinned package can handle the intent. The
        // exception is caught here and reported with the not-installed toast.
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_weixin);
        }
    }

    /**
     * Builds the same text or image intent as shareWeixin, but without the extra description, and
     * pins it to a different package. A start failure shows the not_installed_qq toast.
     */
    private void shareQQ(ShareData shareData) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setPackage("com.tencent.mobileqq");

        int contentType = shareData.getType();
        String title = shareData.getTitle();
        String content = shareData.getText();
        String imagePath = shareData.getPath();
        String subject = shareData.getSubject();

        if (1 == contentType) {
            shareIntent.setType("image/*");

            File imageFile = new File(imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, imageFile));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (contentType == 0) {
            shareIntent.setType("text/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();

            toast(mContext, R.string.not_installed_qq);
        }
    }

    /**
     * Follows the same type 1 and type 0 branches as shareQQ, with another pinned package. A start
     * failure shows the not_installed_qzone toast.
     */
    private void shareQZone(ShareData shareData) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.qzone");

        int contentType = shareData.getType();
        String title = shareData.getTitle();
        String content = shareData.getText();
        String imagePath = shareData.getPath();
        String subject = shareData.getSubject();

        if (1 == contentType) {
            shareIntent.setType("image/*");

            File imageFile = new File(imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, imageFile));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (contentType == 0) {
            shareIntent.setType("text/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();

            toast(mContext, R.string.not_installed_qzone);
        }
    }

    /**
     * Follows the same type 1 and type 0 branches as shareQQ, with another pinned package. A start
     * failure shows the not_installed_weibo toast.
     */
    private void shareWeibo(ShareData shareData) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.sina.weibo");

        int contentType = shareData.getType();
        String title = shareData.getTitle();
        String content = shareData.getText();
        String imagePath = shareData.getPath();
        String subject = shareData.getSubject();

        if (1 == contentType) {
            shareIntent.setType("image/*");

            File imageFile = new File(imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, imageFile));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (contentType == 0) {
            shareIntent.setType("text/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();

            toast(mContext, R.string.not_installed_weibo);
        }
    }

}
