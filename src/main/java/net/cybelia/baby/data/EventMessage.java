package net.cybelia.baby.data;

/**
 * EventBus消息：动作和相关数据的objectId
 */
public class EventMessage {

    private String action;
    private String objectId;

    /**
     * Both fields are set once and never changed.
     */
    public EventMessage(String action, String objectId) {
        this.action = action;
        this.objectId = objectId;
    }

    public String getAction() {
        return action;
    }

    public String getObjectId() {
        return objectId;
    }

}
