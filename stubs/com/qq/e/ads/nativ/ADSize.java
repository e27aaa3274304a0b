// Stand-in for the ad SDK's com.qq.e.ads.nativ.ADSize (-1 full width, -2 auto height); the stand-in lays
// out no ad, so the size is not kept.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
