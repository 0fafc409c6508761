package events;

/**
 * Posted when the notifications changed.
 */
public class UpdateNotificationsEvent {
}
