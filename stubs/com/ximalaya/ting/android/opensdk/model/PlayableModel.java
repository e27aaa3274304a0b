// Stand-in for the audio SDK's playable item type (com.ximalaya opensdk, not served); Track is one.
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
}
