/*
 * UI action named Generate API Token that collects the services a token dialog needs and, when
 * run, asks tokenSink to validate its settings. Validation reports back through
 * TokenDialogCallback, which opens GenerateTokenDialog with the submitted settings and the
 * services stored here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GitHubGenerateTokenAction extends UiAction {

	final GitHubPanel tokenSink;
	final HttpProxySettings connectionFactory;
	final CredentialStore proxySettings;
	final Cancellable credentialsSource;
	final TaskContext executor;
	/**
	 * Passed to GenerateTokenDialog as its tokenLogger argument.
	 */
	final FingerprintStore sslSettings;
	final DialogParent dialogParent;

	/**
	 * Every argument must be non-null. The exception names the zero-based position of the first
	 * null one; for example, a null executor reports 4.
	 */
	public GitHubGenerateTokenAction(@NotNull GitHubPanel tokenSink, @NotNull HttpProxySettings connectionFactory, @NotNull CredentialStore proxySettings, @NotNull Cancellable credentialsSource, @NotNull TaskContext executor, @NotNull FingerprintStore sslSettings, @NotNull DialogParent progressMonitor) {
		if (tokenSink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (connectionFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (proxySettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (credentialsSource == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (executor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (sslSettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (progressMonitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		} else {
			this.tokenSink = tokenSink;
			this.connectionFactory = connectionFactory;
			this.proxySettings = proxySettings;
			this.credentialsSource = credentialsSource;
			this.executor = executor;
			this.sslSettings = sslSettings;
			this.dialogParent = progressMonitor;
			this.setName("Generate API Token");
		}
	}

	@Override
	protected void executeAction() {
		// Opening the dialog is left to the callback's submit method.
		tokenSink.startValidation(new TokenDialogCallback(this));
	}
}
