// Replacement for the Bmob cloud SDK's update answer: one row of the published versions table
// (AppVersion.json in the bmob.data folder).
package cn.bmob.v3.update;

public class UpdateResponse {

    int versionCode;
    String versionName;
    String notes;
    String url;
}
