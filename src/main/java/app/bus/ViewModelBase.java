/*
 * Lets a subclass post itself on EventBus under its own runtime class.
 */
package app.bus;

public abstract class ViewModelBase {
    protected <T> void notifyViewModelChanged() {
        EventBus.post(getClass(), this);
    }
}
