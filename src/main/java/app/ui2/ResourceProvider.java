package app.ui2;

/**
 * What the music bar holds its resource cache as (ResourceCache implements it).
 */
public interface ResourceProvider {
}
