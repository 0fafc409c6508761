/*
 * A ClickableSpan that forwards a click to an accessibility node: it performs the stored action id
 * (the position field) on the listener node, with the span id put under
 * "ACCESSIBILITY_CLICKABLE_SPAN_ID" in the arguments bundle.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleSpan extends ClickableSpan
{

    private final int spanId;
    private final androidx.core.view.accessibility.AccessibilityNodeInfoCompat listener;
    private final int position;

    public AccessibleSpan(int spanId, androidx.core.view.accessibility.AccessibilityNodeInfoCompat listener, int position)
    {
        this.spanId = spanId;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // The view passed to onClick is ignored, and position is what gets passed as the action
        // id.
        listener.performAction(position, bundle);
    }

}
