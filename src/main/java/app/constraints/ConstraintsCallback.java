/*
 * Callback that receives a string list when constraints become met or unmet.
 */
package app.constraints;

import java.util.List;

public interface ConstraintsCallback {
    void onConstraintsMet(List<String> list);

    void onConstraintsUnmet(List<String> list);
}
