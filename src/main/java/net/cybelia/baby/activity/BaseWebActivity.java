/*
 * Base screen for web pages that adds an image long-press menu and a JavaScript bridge for opening
 * images full screen. previewWebImage registers a Java object the page's script can call, and
 * setWebImageClick loads the script from the assets. On a long press, displayWebImageMenu checks
 * whether an image was hit and, if so, opens displayImageOptionsDialog. That dialog hands saving
 * to a PermissionAgent, so the agent must be created in onCreate before any permission result
 * comes back.
 */
package net.cybelia.baby.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.permission.PermissionAgent;
import net.cybelia.baby.util.ClipboardUtils;
import net.cybelia.baby.util.NormalUtils;

public class BaseWebActivity extends BaseActivity {

    /**
     * Empty permission set, used from Android 10 (Q) on when saving an image.
     */
    public static final String[] PERMISSIONS = new String[]{};
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * Storage write permission that is requested before saving an image on versions below Q.
     */
    public static final String[] PERMISSIONS2 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final int PERMISSION_REQUEST_CODE2 = 16;

    private interface PreviewImageInterface {
        void previewImage(String url);
    }

    /**
     * Created in onCreate and used by both the permission-result callback and the save action, so
     * neither may run before onCreate.
     */
    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionAgent = PermissionAgent.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is passed on, so the agent must match results by code alone (8 or
        // 16 here).
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @SuppressLint("JavascriptInterface")
    protected void previewWebImage(final Context context, final WebView webView) {
        // The page script reaches this object as window.previewImageObject; previewImage(path)
        // opens PreviewImageActivity for that path.
        webView.addJavascriptInterface(new PreviewImageInterface() {
            // From Android 4.2 on, only methods with @JavascriptInterface can be called from the
            // page.
            @Override
            @JavascriptInterface
            public void previewImage(String path) {
                PreviewImageActivity.open(context, path);
            }
        }, "previewImageObject");
    }

    protected void setWebImageClick(final WebView webView) {
        String js = readAsset("file:///android_asset/js/preview_image.js");
        // The asset's text is passed to loadUrl, so the file must hold something loadUrl can run
        // in the current page.
        webView.loadUrl(js);
    }

    protected boolean displayWebImageMenu(WebView web) {
        WebView.HitTestResult result = web.getHitTestResult();
        int type = result.getType();

        // Accepts a plain image and an image inside a link; for both, getExtra gives the image
        // URL.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String url = result.getExtra();
            displayImageOptionsDialog(url);

            // Returning true consumes the long click, so the WebView's default long-press handling
            // does not run.
            return true;
        }

        return false;
    }

    protected void displayImageOptionsDialog(final String url) {
        String[] items = getResources().getStringArray(R.array.browser_image_options);

        // When saving is turned off, the first entry (save) is dropped. For example, [save, view,
        // share, copy] becomes [view, share, copy].
        if (!NormalUtils.isSaveImage() && items.length > 1) {
            String[] dest = new String[items.length - 1];
            java.lang.System.arraycopy(items, 1, dest, 0, dest.length);

            items = dest;
        }

        new AlertDialog.Builder(this)
                .setDialogItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shifts the tapped index back into the full list's numbering, so tapping
                        // "view" at position 0 of the shortened list gives 1.
                        if (!NormalUtils.isSaveImage()) {
                            which = which + 1;
                        }

                        if (which == 0) {// 保存图片
                            String[] permissions = PERMISSIONS2;
                            int requestCode = PERMISSION_REQUEST_CODE2;

                            // On Q and above, the empty PERMISSIONS set and code 8 are used
                            // instead of storage write and code 16.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                permissions = PERMISSIONS;
                                requestCode = PERMISSION_REQUEST_CODE;
                            }
                            String reason = getString(R.string.reason_permission_read_write_external_storage);

                            // saveImageToAlbum is passed in as the action that PermissionAgent's
                            // onHasPermission runs.
                            mPermissionAgent.requestMorePermissions(reason, permissions, requestCode)
                                    .onHasPermission(new PermissionAgent.Action() {
                                        @Override
                                        public void call() {
                                            saveImageToAlbum(url);
                                        }
                                    });
                        } else if (which == 1) {// 查看原图
                            PreviewImageActivity.open(BaseWebActivity.this, url);
                        } else if (which == 2) {// 分享图片
                            share(url);
                        } else if (which == 3) {// 复制链接
                            // The base context is used for the clipboard, and a toast then
                            // confirms the copy.
                            ClipboardUtils.copy(getBaseContext(), url);
                            toast(R.string.copy_success);
                        }
                    }
                })
                .show();
    }

}
