/*
 * Defines the proxy Api during static initialization: a ClientKey identifies its client,
 * ProxyClientBuilder creates that client, and the Api named Auth.PROXY_API ties the two together.
 * proxyModule is a shared ProxyCallsImpl used to issue calls.
 */
package auth.api;

import app.gmsproxy.ProxyCalls;
import app.gmsproxyimpl.ProxyCallsImpl;

public abstract class AuthProxy {

  public static final com.google.android.gms.common.api.Api.ClientKey proxyClientKey;
  private static final com.google.android.gms.common.api.Api.AbstractClientBuilder proxyClientBuilder;
  public static final com.google.android.gms.common.api.Api proxyApiClient;
  public static final ProxyCalls proxyModule;

  static {
    proxyClientKey = new com.google.android.gms.common.api.Api.ClientKey();
    proxyClientBuilder = new ProxyClientBuilder();
    proxyApiClient = new com.google.android.gms.common.api.Api("Auth.PROXY_API", proxyClientBuilder, proxyClientKey);
    proxyModule = new ProxyCallsImpl();
  }

}
