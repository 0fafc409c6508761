/*
 * Client factory for the Google sign-in Api. buildClient casts the untyped options to
 * GoogleSignInOptions and passes them, with the context, looper, client settings and both
 * callbacks, to a new SignInServiceClient. A non-null options object of any other type fails with
 * ClassCastException at the cast.
 */
package auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.google.android.gms.common.internal.ClientSettings;
import app.gmssigninimpl.SignInServiceClient;

final class GoogleSignInClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings clientConfig, Object object, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener)  {
    GoogleSignInOptions options = (GoogleSignInOptions) object;
    return new SignInServiceClient(context, looper, clientConfig, options, callbacks, listener);
  }

}
