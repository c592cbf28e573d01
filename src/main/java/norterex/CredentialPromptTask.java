/*
 * Creates the SVN login dialog for HTTP password prompts from getPrivateKey in
 * SvnAuthenticationProvider. It passes along the recorded failure message, the realm, any stored
 * credential, and the provider's parent, store context and UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CredentialPromptTask extends DialogTask {
    final SvnUrl url;
    final String errorMessage;
    final String realm;
    final SvnPasswordCredential credential;

    final /* synthetic */ SvnAuthenticationProvider owner;

    CredentialPromptTask(final SvnAuthenticationProvider svnAuthenticationProvider,
                         final SvnUrl url, final String realm, final String username, final SvnPasswordCredential credential) {
        this.owner = svnAuthenticationProvider;
        this.url = url;
        // Arguments land by position. getPrivateKey sends the failure message as the second string
        // and the realm as the third, which this constructor keeps as errorMessage and realm.
        this.errorMessage = realm;
        this.realm = username;
        this.credential = credential;
    }

    @NotNull
    protected SvnLoginDialog createCredentialPrompt() {
        final SvnLoginDialog svnLoginDialog = new SvnLoginDialog(this.url, this.errorMessage, this.realm, this.credential,
                this.owner.parent, this.owner.credentialStore.getContext(), this.owner.uiContext);
        if (svnLoginDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return svnLoginDialog;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        final SvnLoginDialog svnLoginDialog = this.createCredentialPrompt();
        if (svnLoginDialog == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return svnLoginDialog;
    }
}
