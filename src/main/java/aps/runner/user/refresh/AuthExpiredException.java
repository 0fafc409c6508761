/*
 * An empty checked throwable type that extends Throwable directly, not Exception.
 */
package aps.runner.user.refresh;

public class AuthExpiredException extends Throwable {
}
