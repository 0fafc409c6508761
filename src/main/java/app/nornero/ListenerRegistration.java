/*
 * Immutable group that ties a y_2 registration to an int feature id and a GoogleApi; its fields
 * are public, final and set once in the constructor.
 */
package app.nornero;

public final class ListenerRegistration {
    public final com.google.android.gms.common.api.internal.y_2 registration;
    public final int featureId;
    public final com.google.android.gms.common.api.GoogleApi api;

    public ListenerRegistration(com.google.android.gms.common.api.internal.y_2 registration, int featureId,
            com.google.android.gms.common.api.GoogleApi api) {
        this.registration = registration;
        this.featureId = featureId;
        this.api = api;
    }
}
