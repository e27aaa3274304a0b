// Replacement for the Bmob cloud SDK's update-dialog callback (status 6 = update, 7 = not now).
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {

    void onClick(int status);
}
