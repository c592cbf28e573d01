package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git submodule as .gitmodules defines it, with what the repository's config adds to it.
 */
public final class SubmoduleInfo implements SubmoduleView, ConfiguredSubmodule {

	@NotNull
	private final String name;
	@NotNull
	private final UnixPath path;
	@Nullable
	private final String url;
	@Nullable
	private final String configUrl;
	@Nullable
	private final String ignore;
	private final boolean active;
	@Nullable
	private final Boolean modified;

	public SubmoduleInfo(@NotNull String name, @NotNull UnixPath path, @Nullable String url, @Nullable String configUrl, @Nullable String ignore, boolean active, @Nullable Boolean modified) {
		this.name = name;
		this.path = path;
		this.url = url;
		this.configUrl = configUrl;
		this.ignore = ignore;
		this.active = active;
		this.modified = modified;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	@Override
	public UnixPath getPath() {
		return path;
	}

	/**
	 * The URL from .gitmodules.
	 */
	@Nullable
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * The URL from the repository's config; set once the submodule is initialized.
	 */
	@Nullable
	public String getConfigUrl() {
		return configUrl;
	}

	/**
	 * The submodule's ignore setting (none, untracked, dirty, all), or null if not set.
	 */
	@Nullable
	public String getIgnore() {
		return ignore;
	}

	@Override
	public boolean isInitialized() {
		return configUrl != null;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * Whether the submodule's HEAD differs from the commit the index records, or null if unknown.
	 */
	@Nullable
	public Boolean isModified() {
		return modified;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
