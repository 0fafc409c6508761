/*
 * Callback for span clicks: onSpanClick receives the view and a SpanKindA instance, and SpanKindB
 * through SpanKindH add no members, so they differ only by type.
 */
package app.accessibility;

import android.view.View;

public interface SpanClickHandler
{

    public abstract class SpanKindA
    {

    }

    public abstract class SpanKindB extends SpanKindA
    {

    }

    public abstract class SpanKindC extends SpanKindA
    {

    }

    public abstract class SpanKindD extends SpanKindA
    {

    }

    public abstract class SpanKindE extends SpanKindA
    {

    }

    public abstract class SpanKindF extends SpanKindA
    {

    }

    public abstract class SpanKindG extends SpanKindA
    {

    }

    public abstract class SpanKindH extends SpanKindA
    {

    }

    public abstract boolean onSpanClick(View view, SpanKindA spankinda);
}
