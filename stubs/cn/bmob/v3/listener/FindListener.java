// Replacement for the Bmob cloud SDK's query callback; its type argument names the queried table.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
