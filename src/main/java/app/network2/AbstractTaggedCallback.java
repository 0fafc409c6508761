package app.network2;

/**
 * cancel only sets a flag. Subclasses must check isCancelled themselves before handling a result.
 */
public abstract class AbstractTaggedCallback<T> implements TaggedCallback<T> {

    private String tag;
    private boolean cancelled = false;

    public AbstractTaggedCallback(String tagId) {
        this.tag = tagId;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The tag can be replaced after construction, so getTag returns the latest value.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
