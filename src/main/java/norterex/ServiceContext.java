package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface providing access to some services.
 */
public interface ServiceContext {

	/**
	 * Every getter except findAll is declared never to return null.
	 */
	@NotNull TaskContext getTaskContext();

	@NotNull HttpProxySettings getConnectionSettings();

	@NotNull CredentialStore getCredentialStore();

	@NotNull DateFormats2 getExecutor();

	@NotNull FileMonitor getFileMonitor();

	@NotNull RangeLookup getStatusSink();

	@NotNull Settings getSettings();

	@NotNull EventBus getEventBus();

	@NotNull Cancellable getCancellable();

	@NotNull RefSettings getRefSettings();

	@NotNull StashSettingsProvider getStashSettingsProvider();

	/**
	 * The hosting provider accounts; they also keep the server fingerprints the user accepted.
	 */
	@NotNull HostingProviders getHostingService();

	/**
	 * Creates the client environments the hosting providers run their Git commands in.
	 */
	@NotNull EnvironmentServices getEnvironmentServices();

	/**
	 * Returns the registered entries for a category, optionally restricted by type; the result is
	 * never null.
	 */
	@NotNull
	Set findAll(@NotNull String category, @Nullable Class type);
}
