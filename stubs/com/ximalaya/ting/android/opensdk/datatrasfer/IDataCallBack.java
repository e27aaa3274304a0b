// Stand-in for the audio content SDK's request callback (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

    void onSuccess(T object);

    void onError(int code, String message);
}
