package events;

/**
 * Posted when the notifications are to be checked again.
 */
public class RefreshNotificationsEvent {
}
