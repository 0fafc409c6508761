/*
 * Base for fragment factories: subclasses report whether they are active and look up views by id,
 * while instantiation defaults to Fragment.instantiate.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {

    public abstract boolean isActive();

    public abstract View findView(int id);

    public Fragment instantiate(Context context, String className, Bundle arguments) {
        return Fragment.instantiate(context, className, arguments);
    }
}
