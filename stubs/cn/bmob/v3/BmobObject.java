// Replacement for the Bmob cloud SDK's row base class: the server's objectId, createdAt and
// updatedAt ("yyyy-MM-dd HH:mm:ss") of a row.
package cn.bmob.v3;

import java.io.Serializable;

public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
