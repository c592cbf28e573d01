/*
 * Builds the dialog that asks whether a server certificate fingerprint should be trusted, for
 * acceptServerCertificate in SvnAuthenticationProvider. The task keeps the previously stored
 * fingerprint, the URL and the fingerprint just received. The provider then calls wasConfirmed on
 * the task to learn the user's answer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CertificateFingerprintTask extends DialogTask {
    final CertificateCredentials currentFingerprint;
    final SvnUrl url;
    final CertificateCredentials newFingerprint;

    final /* synthetic */ SvnAuthenticationProvider owner;

    CertificateFingerprintTask(final SvnAuthenticationProvider svnAuthenticationProvider,
                               final CertificateCredentials currentFingerprint, final SvnUrl url,
                               final CertificateCredentials newFingerprint) {
        this.owner = svnAuthenticationProvider;
        this.currentFingerprint = currentFingerprint;
        this.url = url;
        this.newFingerprint = newFingerprint;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        CertificateAcceptDialog certificateAcceptDialog;
        // No stored fingerprint means first contact, so the plain question with flag false is
        // shown. A stored fingerprint only reaches this task when it differs from the received
        // one, so that case gets the warning text with flag true. Both variants show
        // newFingerprint, never the stored one.
        if (this.currentFingerprint == null) {
            certificateAcceptDialog = new CertificateAcceptDialog("Is the following server fingerprint correct?",
                    "When in doubt, contact your server administrator.", false, this.url, this.newFingerprint,
                    this.owner.uiContext);
        }
        else {
            certificateAcceptDialog = new CertificateAcceptDialog("The server fingerprint has changed! Is the change correct?",
                    "This might indicate a security problem! When in doubt, contact your server administrator.", true, this.url,
                    this.newFingerprint, this.owner.uiContext);
        }

        final CertificateAcceptDialog certificateAcceptDialog2 = certificateAcceptDialog;
        if (certificateAcceptDialog2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return certificateAcceptDialog2;
    }
}
