/*
 * Posts one of two notification variants on the shared bus. post carries an owner id with read set
 * to false, while postReadStatus carries only a read flag with an empty owner id. Outside
 * toString, subscribers can only read the read flag, because ownerId has no getter.
 */
package app.events;

public class HighFiveCommentNotificationEvent {

    private String ownerId;
    private boolean read;

    private HighFiveCommentNotificationEvent(String ownerId){
        this.ownerId = ownerId;
        this.read = false;
    }

    /**
     * Read-status variant. ownerId is set to an empty string so toString never prints null for it.
     */
    private HighFiveCommentNotificationEvent(boolean read){
        this.ownerId = "";
        this.read = read;
    }

    public static void post(String ownerId){
        EventBusHolder.getBus().post(new HighFiveCommentNotificationEvent(ownerId));
    }

    public static void postReadStatus(boolean read){
        EventBusHolder.getBus().post(new HighFiveCommentNotificationEvent(read));
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public String toString() {
        return "HighFiveCommentNotificationEvent{" +
                "ownerId='" + ownerId + '\'' +
                ", read=" + read +
                '}';
    }
}
