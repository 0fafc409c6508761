package events;

/**
 * Posted when the user lists (followers, following) changed.
 */
public class UserListEvent {
}
