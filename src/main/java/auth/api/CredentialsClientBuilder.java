/*
 * Client factory for the credentials Api. When a GoogleApiClient connects this Api, buildClient
 * casts the untyped options to CredentialsOptions and passes them, with the context, looper,
 * settings and callbacks, to a new CredentialsServiceClient. A non-null options object of another
 * type throws ClassCastException.
 */
package auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import app.gmscredentials.CredentialsServiceClient;

final class CredentialsClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings clientConfig, Object object, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener)  {
    CredentialsOptions options = (CredentialsOptions) object;
    return new CredentialsServiceClient(context, looper, clientConfig, options, callbacks, listener);
  }

}
