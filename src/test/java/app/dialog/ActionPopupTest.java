/*
 * Checks that an ActionPopup, shown into a FrameLayout set as the activity's content, adds one
 * child laid out with the PopupParams top margin, hands "data" to onResult when its view with
 * android.R.id.text1 is clicked, and reports onDismissed only once even though dismiss is called
 * again by hand.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A popup shows its layout in the activity's container, hands over its data, and its dismiss view ends it once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionPopupTest {

    @Test
    public void showsThenDismissesOnItsDismissView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The popup is given the container's id, not the view, so the container gets a generated
        // id and becomes the content before show().
        container.setId(View.generateViewId());
        activity.setContentView(container);
        List<Object> events = new ArrayList<>();

        ActionPopup popup = new ActionPopup(activity, container.getId(), android.R.layout.simple_list_item_1,
                android.R.id.text1, new PopupParams.Builder().setTopMargin(40).build(), "data") {
            @Override
            public void onResult(Object result) {
                events.add(result);
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }
        };
        popup.show();
        assertEquals(1, container.getChildCount());
        // The cast holds because the child sits in a FrameLayout; 40 is the builder's top margin.
        assertEquals(40, ((FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).topMargin);

        container.findViewById(android.R.id.text1).performClick();
        // A second dismiss after the click: the events list still expects one "dismissed", so a
        // repeat must not call onDismissed again.
        popup.dismiss();
        assertTrue(popup.isDismissed());
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("data", "dismissed"), events);
    }
}
