// Stand-in for the audio content SDK's response base class (com.ximalaya opensdk, not served):
// the list responses of CommonRequest extend it.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
