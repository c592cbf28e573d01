package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN submodules of a repository as .gitsvnextmodules records them, each with its status.
 */
public final class SubmoduleStates {

	private static final UnixPath ROOT_PATH = UnixPath.fromString(".gitsvnextmodules");

	@NotNull
	private final Map<UnixPath, RepoStatus> statuses;

	private SubmoduleStates(@NotNull List<RepoStatus> statuses) {
		this.statuses = new LinkedHashMap<>();
		for (RepoStatus status : statuses) {
			this.statuses.put(UnixPath.fromString(status.getIndexState().getPath()), status);
		}
	}

	/**
	 * Reads the SVN submodules of the context's work tree. Only with checkRemote are the submodules'
	 * repositories compared with their SVN location; otherwise every status is UNKNOWN.
	 */
	@NotNull
	public static SubmoduleStates scan(@NotNull SubmoduleScanContext context, boolean checkRemote, @NotNull GitConfigReader configReader) throws NorteRexException {
		try {
			if (false) throw (GitException) null;
			GitSvnRepository repository = GitSvnRepository.open(context.getWorkTree(), null, new FileSystemProbe(configReader));
			try {
				SvnSubmoduleStatusCommand command = new SvnSubmoduleStatusCommand(repository);
				command.setCheckRemote(checkRemote);
				command.run(ProgressListener2.NONE);
				return new SubmoduleStates(command.getStatus().getEffective());
			} finally {
				repository.close();
			}
		} catch (GitException e) {
			throw ExceptionMapper.toUserError(e);
		}
	}

	/**
	 * The states of a work tree whose SVN submodules could not be read: none.
	 */
	@NotNull
	public static SubmoduleStates forDirectory(@NotNull File workTree) {
		return new SubmoduleStates(Collections.emptyList());
	}

	/**
	 * The path of .gitsvnextmodules, which holds the SVN submodule definitions.
	 */
	@NotNull
	public UnixPath getRootPath() {
		return ROOT_PATH;
	}

	@NotNull
	public Set<UnixPath> getPaths() {
		return Collections.unmodifiableSet(statuses.keySet());
	}

	@Nullable
	public RepoStatus getStatus(@NotNull UnixPath path) {
		return statuses.get(path);
	}

	public boolean isSwitched(@NotNull UnixPath path) {
		RepoStatus status = statuses.get(path);
		return status != null && status.getState() == SubmoduleStatus.SWITCHED;
	}

	/**
	 * The SVN location of the submodule's recorded revision, or null if its URL is not known.
	 */
	@Nullable
	public SvnLocation getCommit(@NotNull UnixPath path) {
		RepoStatus status = statuses.get(path);
		return status != null ? toLocation(status) : null;
	}

	@Nullable
	public SubmoduleLocation getLocation(@NotNull UnixPath path) {
		RepoStatus status = statuses.get(path);
		SvnLocation commit = status != null ? toLocation(status) : null;
		return commit != null ? new SubmoduleLocation(path, commit, status.getIndexState().getDepth()) : null;
	}

	/**
	 * One entry a submodule; it is linked when it follows the HEAD revision rather than a fixed
	 * one.
	 */
	@NotNull
	public List<WorktreeEntry> getEntries() {
		List<WorktreeEntry> entries = new ArrayList<>();
		for (Map.Entry<UnixPath, RepoStatus> entry : statuses.entrySet()) {
			RepoStatus status = entry.getValue();
			entries.add(new WorktreeEntry(entry.getKey(), toLocation(status), status.getIndexState().getRevision() == -1));
		}
		return entries;
	}

	@Nullable
	private static SvnLocation toLocation(@NotNull RepoStatus status) {
		SvnUrl url = status.getHeadRef();
		return url != null ? SvnLocation.ofRevision(url, status.getIndexState().getRevision()) : null;
	}
}
