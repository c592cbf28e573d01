/*
 * Builds a dialog asking the user to confirm a server's SSL fingerprint. It shows the new SHA and,
 * if one is given, the old SHA, with the outer authentication's window as parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FingerprintConfirmTask extends DialogTask
{
  FingerprintConfirmTask(BugtrackerAuthentication outer, BugtrackerSslFingerprint oldFingerprint, String serverId, BugtrackerSslFingerprint newFingerprint)
  {
    super();
    this.outer = outer;
    this.oldFingerprint = oldFingerprint;
    this.serverId = serverId;
    this.newFingerprint = newFingerprint;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog()
  {
    FingerprintDialog dialog;
		// With no old fingerprint the dialog gets null in place of the old SHA, and newFingerprint
		// must be non-null in both branches.
		if (oldFingerprint == null) {
			dialog = new FingerprintDialog(newFingerprint.getSha(), null, serverId, outer.window);
    } else {
			dialog = new FingerprintDialog(newFingerprint.getSha(), oldFingerprint.getSha(), serverId, outer.window);
    }
		FingerprintDialog result = dialog;
    if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return result;
  }

  final BugtrackerSslFingerprint oldFingerprint;
  final String serverId;
  final BugtrackerSslFingerprint newFingerprint;
  final BugtrackerAuthentication outer;
}
