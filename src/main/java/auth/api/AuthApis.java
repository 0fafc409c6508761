/*
 * Builds shared Google Play services Api descriptors for sign-in during static initialization.
 * Each Api pairs a name with a client builder and a ClientKey, and GoogleApiClient uses that
 * builder to create the client when the Api is added. Because this class reads AuthProxy's static
 * fields, first use of AuthApis also initializes AuthProxy. proxyApi and accountApi expose shared
 * call helpers, a ProxyCalls from AuthProxy and a new SignInCallsImpl.
 */
package auth.api;

import app.gmsproxy.ProxyCalls;
import app.gmssignin.SignInCalls;
import app.gmssigninimpl.SignInCallsImpl;

public abstract class AuthApis {

  public static final com.google.android.gms.common.api.Api.ClientKey credentialsClientKey;
  public static final com.google.android.gms.common.api.Api.ClientKey googleSignInClientKey;
  private static final com.google.android.gms.common.api.Api.AbstractClientBuilder credentialsClientBuilder;
  private static final com.google.android.gms.common.api.Api.AbstractClientBuilder googleSignInClientBuilder;
  public static final com.google.android.gms.common.api.Api credentialsApi;
  public static final com.google.android.gms.common.api.Api googleSignInApi;
  public static final ProxyCalls proxyApi;
  public static final SignInCalls accountApi;

  static {
    credentialsClientKey = new com.google.android.gms.common.api.Api.ClientKey();
    googleSignInClientKey = new com.google.android.gms.common.api.Api.ClientKey();
    credentialsClientBuilder = new CredentialsClientBuilder();
    googleSignInClientBuilder = new GoogleSignInClientBuilder();
    credentialsApi = AuthProxy.proxyApiClient;
    new com.google.android.gms.common.api.Api("Auth.CREDENTIALS_API", credentialsClientBuilder, credentialsClientKey);
    googleSignInApi = new com.google.android.gms.common.api.Api("Auth.GOOGLE_SIGN_IN_API", googleSignInClientBuilder, googleSignInClientKey);
    proxyApi = AuthProxy.proxyModule;
    accountApi = new SignInCallsImpl();
  }

}
