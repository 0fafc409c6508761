package app.dialog;

/**
 * Builds the ActionParams of a popup of a given size below a given top margin.
 */
public class PopupParams {

    public static class Builder {
        private int topMargin;
        private int width;
        private int height;

        public Builder setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ActionParams build() {
            return new ActionParams(topMargin, width, height);
        }
    }
}
