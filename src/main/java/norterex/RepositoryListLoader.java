/*
 * Background task that fetches the repository list for a hosting-provider configuration and fills
 * RepositoryPage with it. A disabled configuration first goes through the retry dialog, and
 * without a stored password the page is closed. Each attempt creates a fresh lister from
 * RevisionOperations. Any failure except cancellation is logged and turned into a message for
 * RetryPromptDialog, and the loop repeats while the user confirms it.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryListLoader implements Runnable {

	final Configuration credentials;
	final HostingProviders hostingProvider;
	final RepositoryPage page;
	final TaskContext executor;
	final DialogParent dialogParent;
	final RevisionOperations providerFactory;
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.clone.hostingprovider");

	public RepositoryListLoader(Configuration credentials, @NotNull HostingProviders hostingProvider, RepositoryPage page, RevisionOperations providerFactory, @NotNull TaskContext executor, @NotNull DialogParent progressMonitor) {
		if (hostingProvider == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (executor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (progressMonitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else {
			this.credentials = credentials;
			this.hostingProvider = hostingProvider;
			this.page = page;
			this.executor = executor;
			this.dialogParent = progressMonitor;
			this.providerFactory = providerFactory;
		}
	}

	@Override
	public void run() {
		// With a disabled configuration, the edit dialog opens with no message, and fetching goes
		// on only if the user confirms it.
		if (this.credentials.isEnabled() || this.promptRetry((String) null)) {
			CredentialStore store = this.credentials.getConnection();
			// Without a password nothing can be fetched, so the page is closed on its UI thread.
			if (!store.hasPassword(PasswordStoreUi.newInstance(this.dialogParent))) {
				UiThread.syncExecUnlessDisposed(() ->
				{
					this.page.openShell();
				}, this.page.getShell());
			} else {
				HostingProvider2 provider;
				String message;
				do {
					provider = this.providerFactory.createRepositoryLister(this.dialogParent);

					try {
						List repositories = provider.listRepositories(this.credentials, store.getPassword());
						// The page is updated on its shell's UI thread, as setRepositories
						// requires.
						UiThread.syncExecUnlessDisposed(() ->
						{
							this.page.setRepositories(repositories);
						}, this.page.getShell());
						break;
					} catch (IllegalArgumentException e) {
						LOG.error(e.getMessage(), e);
						message = "HTTP authentication problem. Probably the username/password combination is too long?";
					} catch (SSLHandshakeException e) {
						LOG.error(e.getMessage(), e);
						Dialogs.showMessageSync("SSL failure", e.getMessage(), (String) null, false, this.dialogParent);
						message = e.getMessage();
					} catch (IOException | NorteRexException e) {
						LOG.error(e.getMessage(), e);
						message = e.getMessage();
					} catch (JsonCancelledException e) {
						LOG.error(e.getMessage(), e);
						return;
					}
				} while (this.promptRetry("Connection to \'" + provider.getName() + "\' failed: " + message));
			}
		}
	}

	private boolean promptRetry(@Nullable String message) {
		return (new RetryPromptDialog(this, message)).wasConfirmed();
	}
}
