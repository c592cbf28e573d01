package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Records NorteRex's flags for a newly created repository in its config, through
 * {@link NorteRexConfig}.
 */
public class RepositoryRegistration {

	private final NorteRexConfig config;

	private RepositoryRegistration(@NotNull NorteRexConfig config) {
		this.config = config;
	}

	/**
	 * Opens the config of the repository whose working tree is {@code workTree} and whose git
	 * directory is {@code gitDir}; the config files are read from the git directory.
	 */
	@NotNull
	public static RepositoryRegistration create(@NotNull File workTree, @NotNull File gitDir) throws NorteRexException {
		return new RepositoryRegistration(NorteRexConfig.openFromAdminDir(gitDir, FS.DETECTED));
	}

	public void setFlag(@NotNull RepositoryFlag flag, boolean value, boolean global) {
		config.setBoolean(flag.getKey(), value, global);
	}

	public void save() throws NorteRexException {
		config.save();
	}
}
