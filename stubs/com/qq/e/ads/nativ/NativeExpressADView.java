// Stand-in for the ad SDK's com.qq.e.ads.nativ.NativeExpressADView: the view of one loaded ad, which the
// stand-in never loads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }

    /** Nothing to draw. */
    public void render() {
    }

    /** Nothing is held, so nothing to free. */
    public void destroy() {
    }
}
