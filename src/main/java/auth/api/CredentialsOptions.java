/*
 * Immutable options for the credentials Api, built from an OptionsBuilder. The force-save-dialog
 * flag and the log session id are copied at construction, and the consumer package is always null.
 * toBundle writes all three under string keys, and equals and hashCode use the same three fields.
 */
package auth.api;

import android.os.Bundle;

import com.google.android.gms.common.internal.Objects;

public final class CredentialsOptions implements com.google.android.gms.common.api.Api.ApiOptions {
  private final String consumerPackage = null;
  private final boolean forceSaveDialog;
  private final String logSessionId;
  public static final CredentialsOptions defaultOptions;

  static {
    OptionsBuilder builder = new OptionsBuilder();
    // A default builder gives a false flag and a null log session id.
    defaultOptions = new CredentialsOptions(builder);
  }

  public CredentialsOptions(OptionsBuilder builder) {
    // include is a Boolean unboxed here; both builder constructors set it, the default one to
    // false.
    this.forceSaveDialog = builder.include;
    this.logSessionId = builder.openid2;
  }

  public static String getConsumerPackage(CredentialsOptions options) {
    return options.consumerPackage;
  }

  public static String getLogSessionId(CredentialsOptions options) {
    return options.logSessionId;
  }

  public static boolean isForceSaveDialog(CredentialsOptions options) {
    return options.forceSaveDialog;
  }

  /**
   * Null values, such as the consumer package, are stored as null strings under their keys.
   */
  public final Bundle toBundle() {
    Bundle bdl = new Bundle();
    bdl.putString(
        "consumer_package",
        consumerPackage
    );
    bdl.putBoolean(
        "force_save_dialog",
        forceSaveDialog
    );
    bdl.putString(
        "log_session_id",
        logSessionId
    );
    return bdl;
  }

  @Override
  public final boolean equals(Object polite) {
    if (polite == this) {
      return true;
    }
    if (!(polite instanceof CredentialsOptions)) {
      return false;
    }
    CredentialsOptions that = (CredentialsOptions) polite;
    boolean samePackage = Objects.equal(consumerPackage, that.consumerPackage);
    boolean forceSaveDialog = this.forceSaveDialog == that.forceSaveDialog;
    boolean temptation = Objects.equal(logSessionId, that.logSessionId);
    boolean and2 = samePackage && forceSaveDialog;
    return and2 && temptation;
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(consumerPackage, forceSaveDialog, logSessionId);
  }

}
