package app.dialog;

/**
 * Builds the ActionParams of a dialog that fills its container below a bottom offset (the bottom of
 * the view it opens under; 0 for the whole container).
 */
public class DialogListenerFactory {

    public static class Builder {
        private int bottomOffset;

        public Builder setBottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
            return this;
        }

        public ActionParams build() {
            return new ActionParams(bottomOffset, 0, 0);
        }
    }
}
