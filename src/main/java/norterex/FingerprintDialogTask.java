/*
 * Holds the presented fingerprint, the stored one (null when none exists) and the owning trust
 * manager, so that DialogTask can build a FingerprintDialog for the owner's host and dialog parent
 * when it is needed. checkServerTrusted creates one task per handshake that needs a decision and
 * reads wasConfirmed to decide trust.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FingerprintDialogTask extends DialogTask {
   final String actualFingerprint;
   final String knownFingerprint;
   final FingerprintTrustManager owner;

   @NotNull
   protected FingerprintDialog createFingerprintDialog() {
      FingerprintDialog dialog = new FingerprintDialog(this.actualFingerprint, this.knownFingerprint, this.owner.host, this.owner.dialogDisplayer);
      return dialog;
   }

   @Override
   @NotNull
   protected BaseDialog createDialog() {
      FingerprintDialog dialog = this.createFingerprintDialog();
      return dialog;
   }

   FingerprintDialogTask(FingerprintTrustManager owner, String actualFingerprint, String knownFingerprint) {
      this.owner = owner;
      this.actualFingerprint = actualFingerprint;
      this.knownFingerprint = knownFingerprint;
   }
}
