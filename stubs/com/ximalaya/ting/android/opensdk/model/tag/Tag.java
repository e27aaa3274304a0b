// Stand-in for the audio SDK's tag model (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {
    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
