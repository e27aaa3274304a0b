/*
 * Full-screen viewer for one image URL passed by open. The image is loaded through
 * GlideDisplayUtils, as an animated GIF when the URL ends in .gif. Tapping the photo or the close
 * button finishes the activity. Share passes the URL to share. Save, shown only when
 * NormalUtils.isSaveImage() allows it, first asks PermissionAgent for storage access and calls
 * saveImageToAlbum only once access is granted.
 */
package net.cybelia.baby.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import net.cybelia.baby.R;
import net.cybelia.baby.permission.PermissionAgent;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {
	
	/**
	 * Separate request codes let PermissionAgent tell which permission set a result belongs to.
	 */
	public static final int PERMISSION_REQUEST_CODE = 0x8;
	public static final int PERMISSION_REQUEST_CODE2 = 0x10;
	
	/**
	 * Used on Android 10 (Q) and newer, where this list requests no permissions.
	 */
	public static final String[] PERMISSIONS = {
			
	};
	/**
	 * Used below Android 10, where writing to the album requests external storage write access.
	 */
	public static final String[] PERMISSIONS2 = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	
	private PhotoView mImagePhoto;
	private String mImageUrl;
	private ImageButton mBtnSave;
	private ImageButton mBtnShare;
	private ImageButton mBtnClose;
	
	private PermissionAgent mPermissionAgent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		
    	mImagePhoto = (PhotoView) findViewById(R.id.imagePhoto);
    	mBtnSave = (ImageButton) findViewById(R.id.btnSave);
    	mBtnShare = (ImageButton) findViewById(R.id.btnShare);
    	mBtnClose = (ImageButton) findViewById(R.id.btnClose);
    	
    	mBtnClose.setOnClickListener(this);
    	mBtnSave.setOnClickListener(this);
    	mBtnShare.setOnClickListener(this);
    	mImagePhoto.setOnPhotoTapListener(this);
    	
    	mBtnSave.setVisibility(NormalUtils.isSaveImage() ? View.VISIBLE : View.GONE);
    	
    	// Created before any click or permission result can reach it, since both paths use it.
    	mPermissionAgent = PermissionAgent.create(this);
    	
		Intent intent = this.getIntent();
		if (intent != null) {
			mImageUrl = intent.getStringExtra(EXTRA_URL);
			// Lower-casing with a fixed locale lets .GIF and .gif both take the animated path.
			if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
				GlideDisplayUtils.displayAsGif(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
			} else {
				GlideDisplayUtils.display(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the request code is forwarded; the agent matches it against the request made in
		// onClick.
		mPermissionAgent.onRequestPermissionsResult(requestCode);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnClose) {
			this.finish();
		} else if (v == mBtnSave) {
			if (!TextUtils.isEmpty(mImageUrl)) {
				String[] permissions = PERMISSIONS2;
				int requestCode = PERMISSION_REQUEST_CODE2;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					permissions = PERMISSIONS;
					requestCode = PERMISSION_REQUEST_CODE;
				}
				String reason = getString(R.string.reason_permission_read_write_external_storage);
				// Saving happens only inside the onHasPermission callback, so it waits until the
				// agent reports the permissions as held.
				mPermissionAgent.requestMorePermissions(reason, permissions, requestCode).onHasPermission(new PermissionAgent.Action() {
					@Override
					public void call() {
						saveImageToAlbum(mImageUrl);
					}
				});
			} else {
				toast(R.string.save_image_failure);
			}
		} else if (v == mBtnShare) {
			if (!TextUtils.isEmpty(mImageUrl)) {
				share(mImageUrl);
			} else {
				toast(R.string.share_failure);
			}
		}
	}
	
	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Only taps on this photo view close the viewer.
		if (mImagePhoto == view) {
			this.finish();
		}
	}
	
	private static final String EXTRA_URL = "extra_url";
	
	public static final void open(Context context, String url) {
		Intent intent = new Intent(context, PreviewImageActivity.class);
		// An empty URL is not stored, so mImageUrl is null here and the save and share buttons
		// show failure toasts.
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra(EXTRA_URL, url);
		}
		context.startActivity(intent);
	}

	
}
