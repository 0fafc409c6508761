package events;

/**
 * Posted when the user's badges changed.
 */
public class BadgeUpdateEvent {
}
