/*
 * Base fragment requiring a title string; isOptional defaults to false.
 */
package app.ui2;

public abstract class TitledFragment extends BaseFragment {
    public abstract String getTitle();

    public boolean isOptional() {
        return false;
    }
}
