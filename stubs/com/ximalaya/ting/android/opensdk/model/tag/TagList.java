// Stand-in for the audio SDK's TagList response (com.ximalaya opensdk, not served): a category's tags.
package com.ximalaya.ting.android.opensdk.model.tag;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class TagList extends XimalayaResponse {
    private List<Tag> tagList;

    public List<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }
}
