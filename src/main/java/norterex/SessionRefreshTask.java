/*
 * A DialogTask whose dialog is a ClientCertificateDialog for the BugtrackerAuthentication's host
 * and server id. It is prefilled with the certificate file and alias that ensureSession found, and
 * it is also given the trust store and fingerprint checker. ensureSession treats a null confirmed
 * dialog as no session and otherwise stores the dialog's result.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class SessionRefreshTask extends DialogTask
{
  SessionRefreshTask(BugtrackerAuthentication outer, File file, String token)
  {
    super();
    this.outer = outer;
    this.file = file;
    // file and token may both be null when no certificate entry was stored.
    this.token = token;
  }

  @NotNull
  protected ClientCertificateDialog createSessionRequest()
  {
    ClientCertificateDialog dialog = new ClientCertificateDialog(outer.displayHost, outer.serverId, file, token, outer.trustStore, outer.fingerprintChecker, outer.window);
		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return dialog;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog()
  {
    // createDialog only forwards to createSessionRequest, so the confirmed dialog can always be
    // cast to ClientCertificateDialog.
    ClientCertificateDialog dialog = createSessionRequest();

    if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return dialog;
  }

  final File file;
  final String token;
  final BugtrackerAuthentication outer;
}
