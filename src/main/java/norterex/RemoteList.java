package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remote repositories of a Mercurial repository: the entries of the [paths] section of its
 * configuration, in the order the configuration lists them.
 */
public final class RemoteList {
	private static final String PATHS_SECTION = "paths";
	private static final String DEFAULT_NAME = "default";
	private static final String DEFAULT_PUSH_NAME = "default-push";

	@NotNull
	private final List<RemoteBranch> remotes;

	@NotNull
	public static RemoteList empty() {
		return new RemoteList(Collections.<RemoteBranch>emptyList());
	}

	@NotNull
	public static RemoteList fromRepository(@NotNull HgRepository repository) {
		final MercurialConfig config = repository.getConfig();
		final List<RemoteBranch> remotes = new ArrayList<>();
		for (String name : config.getKeys(PATHS_SECTION)) {
			remotes.add(new RemoteBranch(name, RemoteLocation.parse(config.getValue(PATHS_SECTION, name))));
		}
		return new RemoteList(remotes);
	}

	private RemoteList(@NotNull List<RemoteBranch> remotes) {
		this.remotes = Collections.unmodifiableList(remotes);
	}

	@NotNull
	public List<RemoteBranch> getRemotes() {
		return remotes;
	}

	/**
	 * The remote with the given name, or null if there is none (or the name is null).
	 */
	@Nullable
	public RemoteBranch findByName(@Nullable String name) {
		for (RemoteBranch remote : remotes) {
			if (remote.getName().equals(name)) {
				return remote;
			}
		}
		return null;
	}

	/**
	 * The remote to push to by default ("default-push"), or null if none is configured.
	 */
	@Nullable
	public RemoteBranch getCurrent() {
		return findByName(DEFAULT_PUSH_NAME);
	}

	/**
	 * The default remote ("default"), or null if none is configured.
	 */
	@Nullable
	public RemoteBranch getDefault() {
		return findByName(DEFAULT_NAME);
	}
}
