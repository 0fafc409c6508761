/*
 * Data-free workout refresh signal built with the implicit public constructor.
 */
package app.events;

public class WorkoutRefreshEvent
{
    public static void post()
    {
        EventBusHolder.getBus().post(new WorkoutRefreshEvent());
    }
}
