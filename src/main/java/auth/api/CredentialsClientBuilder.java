package auth.api;

import android.content.Context;
import android.os.Looper;

import app.gmscommon.ClientConfig;
import app.gmscredentials.CredentialsServiceClient;

/**
 * Builds a CredentialsServiceClient from the options given for the credentials API.
 */
final class CredentialsClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientConfig clientConfig, Object object, com.google.android.gms.common.api.c_2.a_2 callbacks, com.google.android.gms.common.api.c_2.b_2 listener)  {
    // The options object must be a CredentialsOptions. Any other type throws ClassCastException
    // before a client is built.
    CredentialsOptions options = (CredentialsOptions) object;
    return new CredentialsServiceClient(context, looper, clientConfig, options, callbacks, listener);
  }

}
