/*
 * Opens GenerateTokenDialog with the submitted settings and the action's stored services, and
 * shows it with OptionHandler.DUMMY as the handler. The argument order maps credentialsSource to
 * connectionSettings and sslSettings to tokenLogger.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TokenDialogCallback implements TokenSubmitCallback {

	final GitHubGenerateTokenAction owner;

	TokenDialogCallback(GitHubGenerateTokenAction owner) {
		this.owner = owner;
	}

	@Override
	public void submit(@NotNull GitHubSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			new GenerateTokenDialog(settings, owner.tokenSink, owner.connectionFactory, owner.proxySettings, owner.credentialsSource, owner.executor, owner.sslSettings, owner.dialogParent).show(OptionHandler.DUMMY);
		}
	}
}
