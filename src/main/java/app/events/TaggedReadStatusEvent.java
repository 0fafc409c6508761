/*
 * Posts a tag paired with a read flag on the shared bus. The constructor is public, but neither
 * field has a getter.
 */
package app.events;

public class TaggedReadStatusEvent
{

    private String tag;
    private boolean read;

    public TaggedReadStatusEvent(String tag, boolean read){
        this.tag = tag;
        this.read = read;

    }

    public static void post(String tag, boolean read)
    {
        EventBusHolder.getBus().post(new TaggedReadStatusEvent(tag,read));
    }
}
