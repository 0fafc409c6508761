package app.dialog;

/**
 * Where an ActionPopup's view sits in its container: top margin, width and height in pixels.
 * A width or height of 0 means the container's full size. Built by PopupParams.Builder and
 * DialogListenerFactory.Builder.
 */
public class ActionParams {
    final int topMargin;
    final int width;
    final int height;

    ActionParams(int topMargin, int width, int height) {
        this.topMargin = topMargin;
        this.width = width;
        this.height = height;
    }
}
