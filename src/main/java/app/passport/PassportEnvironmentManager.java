/*
 * Builds one PassportClient for the application from a fixed environment list and offers lookups
 * against it. The server address is read from the client's store under a key and must be present.
 * An environment switch reaches the client only when the target id is known and differs from the
 * current one.
 */
package app.passport;

import android.app.Application;
import android.content.Context;

import configuration.Environment;
import configuration.EnvironmentList;
import configuration.PassportClient;

import java.util.Objects;

public final class PassportEnvironmentManager {

  private final PassportClient passportClient;

  private final Application application;

  private final String lookupConfig(String key) {
    return this.passportClient.getStore().getValue(key);
  }

  public final String getPassportServer() {
    String server = this.lookupConfig("passport_server");
    // A missing entry throws NullPointerException here instead of reaching callers as null.
    Objects.requireNonNull(server);

    return server;
  }

  public final PassportClient getPassportClient() {
    return this.passportClient;
  }

  public final void switchEnvironment(Context context, String envId) {
    Environment environment = this.passportClient.findEnvironment(envId);
    // Switching to the current id, or to an id that findEnvironment does not know, does nothing;
    // the real switch passes the environment's server id, not envId.
    if (!Objects.equals(envId, this.passportClient.getCurrentEnvironmentId()) && environment != null) {
      this.passportClient.switchEnvironment(context, environment.getServerId());
    }

  }

  public PassportEnvironmentManager(Application app) {
    this.application = app;
    // Built once per manager, and every lookup and switch goes through this client.
    PassportClient client = (new PassportClient.Builder(app, EnvironmentList.of(LayoutIds.layoutTwo, LayoutIds.layoutOne, LayoutIds.layoutThree, ResourceIds.resourceOne))).build();
    this.passportClient = client;
  }
}
