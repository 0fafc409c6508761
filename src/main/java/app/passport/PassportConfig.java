/*
 * Holds the settings for a passport client: the application, scheme, redirect URI, client id, auth
 * path and test-environment flag. Every field is fixed at construction except clientId and
 * redirectUri, which have setters, so holders of a shared instance can see those two change after
 * creation.
 */
package app.passport;

import android.app.Application;

public final class PassportConfig {

  private final Application application;

  private String clientId;

  private final String authPath;

  private String redirectUri;

  private final String scheme;

  private final boolean testEnvironment;

  public final Application getApplication() {
    return this.application;
  }

  public final String getClientId() {
    return this.clientId;
  }

  public final String getScheme() {
    return this.scheme;
  }

  public final String getAuthPath() {
    return this.authPath;
  }

  public final void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public final boolean isTestEnvironment() {
    return this.testEnvironment;
  }

  /**
   * Always the opposite of isTestEnvironment, so exactly one of the two returns true.
   */
  public final boolean isProduction() {
    return !this.testEnvironment;
  }

  /**
   * The id of a user already known to this client; none is kept, so the token's own user is looked up.
   */
  public final String getUserId() {
    return null;
  }

  public final String getRedirectUri() {
    return this.redirectUri;
  }

  public final void setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
  }

  /**
   * No argument is checked; each getter returns whatever was passed in here or set later.
   */
  public PassportConfig(Application app, String scheme, String redirectUri, String clientId, String authPath, boolean testEnvironment) {
    this.application = app;
    this.scheme = scheme;
    this.redirectUri = redirectUri;
    this.clientId = clientId;
    this.authPath = authPath;
    this.testEnvironment = testEnvironment;
  }
}
