// Stand-in for the audio SDK's announcer model (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
