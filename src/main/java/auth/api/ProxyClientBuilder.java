/*
 * Client factory for Auth.PROXY_API. buildClient first passes the untyped options object to
 * OptionsCheck.check, then builds a ProxyServiceClient with null in place of options, so the
 * caller's options object never reaches the client. Its callback types come from app.nornero.
 */
package auth.api;

import android.content.Context;
import android.os.Looper;

import app.nornero.ConnectionCallbacks;
import app.nornero.ConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import app.gmsoptions.OptionsCheck;
import app.gmsproxyimpl.ProxyServiceClient;

final class ProxyClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings clientConfig, Object object, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener listener)  {
    OptionsCheck.check(object);
    return new ProxyServiceClient(context, looper, clientConfig, null, connectionCallbacks, listener);
  }

}
