/*
 * Concrete Event2 with value semantics. equals accepts any Event2 and compares through its
 * getters, and hashCode mixes the same three fields, so equal events hash equally.
 */
package app.transport;

import com.google.android.datatransport.Priority;

final class EventValue extends Event2 {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    EventValue(Integer code, Object payload, Priority priority) {
        this.code = code;
        // Payload and priority are required, and a null one throws NullPointerException naming the
        // field. A null code is allowed.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        } else {
            this.payload = payload;
            if (priority == null) {
                throw new NullPointerException("Null priority");
            } else {
                this.priority = priority;
            }
        }
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Object getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == this) {
            return true;
        } else if (!(otherObj instanceof Event2)) {
            return false;
        } else {
            Event2 other = (Event2)otherObj;
            // A null code equals only another null code; a non-null code is compared with equals.
            if (this.code == null) {
                if (other.getCode() != null) {
                    return false;
                }
            } else if (!this.code.equals(other.getCode())) {
                return false;
            }

            return this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority());
        }
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in, and the running value is multiplied by the prime 1000003
        // between fields; int overflow simply wraps, and a null code adds 0.
        int h = 1000003;
        h ^= this.code == null ? 0 : this.code.hashCode();
        h *= 1000003;
        h ^= this.payload.hashCode();
        h *= 1000003;
        h ^= this.priority.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
