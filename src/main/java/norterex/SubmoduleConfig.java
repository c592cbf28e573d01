package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git submodules of a repository: those .gitmodules defines, with what the repository's config
 * says of each.
 */
public final class SubmoduleConfig {

	public static final UnixPath GITMODULES_FILE = UnixPath.fromString(Constants.DOT_GIT_MODULES);

	private static final String SECTION = ConfigConstants.CONFIG_SUBMODULE_SECTION;
	private static final SubmoduleConfig EMPTY = new SubmoduleConfig(Collections.emptyList());

	@NotNull
	private final List<SubmoduleInfo> submodules;

	private SubmoduleConfig(@NotNull List<SubmoduleInfo> submodules) {
		this.submodules = Collections.unmodifiableList(submodules);
	}

	@NotNull
	public static SubmoduleConfig empty() {
		return EMPTY;
	}

	/**
	 * Reads .gitmodules of the work tree. The URL, ignore and active settings of the config win
	 * over those of .gitmodules. With a Git executable given, each submodule's HEAD is compared
	 * with the commit the index records; without, whether it is modified stays unknown.
	 */
	@NotNull
	public static SubmoduleConfig load(@NotNull SubmoduleScanContext context, @Nullable GitExecutableProvider2 git) throws NorteRexException {
		File file = new File(context.getWorkTree(), Constants.DOT_GIT_MODULES);
		if (!file.isFile()) {
			return EMPTY;
		}
		FileBasedConfig modules = readModules(file, context.getFs());
		Config config = context.getConfig();
		List<SubmoduleInfo> submodules = new ArrayList<>();
		for (String name : modules.getSubsections(SECTION)) {
			String path = modules.getString(SECTION, name, ConfigConstants.CONFIG_KEY_PATH);
			if (path == null) {
				continue;
			}
			UnixPath repoPath = UnixPath.fromString(path);
			String configUrl = config.getString(SECTION, name, ConfigConstants.CONFIG_KEY_URL);
			String ignore = config.getString(SECTION, name, ConfigConstants.CONFIG_KEY_IGNORE);
			if (ignore == null) {
				ignore = modules.getString(SECTION, name, ConfigConstants.CONFIG_KEY_IGNORE);
			}
			boolean active = config.getBoolean(SECTION, name, "active", configUrl != null);
			Boolean modified = git != null ? isModified(context, repoPath, git.getGitExecutable().getFs()) : null;
			submodules.add(new SubmoduleInfo(name, repoPath, modules.getString(SECTION, name, ConfigConstants.CONFIG_KEY_URL), configUrl, ignore, active, modified));
		}
		return new SubmoduleConfig(submodules);
	}

	/**
	 * Removes the definition of the submodule at the path from .gitmodules of the work tree.
	 */
	@SneakyThrows
	public static void removeSubmodule(@NotNull GitRepositoryHandle repository, @NotNull UnixPath path) {
		FileBasedConfig modules = readModules(new File(repository.getWorkTree(), Constants.DOT_GIT_MODULES), repository.getFs());
		for (String name : modules.getSubsections(SECTION)) {
			String modulePath = modules.getString(SECTION, name, ConfigConstants.CONFIG_KEY_PATH);
			if (modulePath != null && UnixPath.fromString(modulePath).equals(path)) {
				modules.unsetSection(SECTION, name);
			}
		}
		try {
			modules.save();
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	@NotNull
	public List<SubmoduleInfo> getSubmodules() {
		return submodules;
	}

	@NotNull
	private static FileBasedConfig readModules(@NotNull File file, @NotNull FS fs) throws NorteRexException {
		FileBasedConfig modules = new FileBasedConfig(file, fs);
		try {
			modules.load();
		} catch (IOException | ConfigInvalidException e) {
			throw new NorteRexException(e);
		}
		return modules;
	}

	/**
	 * Null when the index records no gitlink for the path or the submodule has no repository or
	 * no HEAD.
	 */
	@Nullable
	private static Boolean isModified(@NotNull SubmoduleScanContext context, @NotNull UnixPath path, @NotNull FS fs) throws NorteRexException {
		DirCacheIndex index = context.getIndex();
		DirCacheEntry entry = index != null ? index.getEntry(path, null) : null;
		if (entry == null || entry.getFileMode() != FileMode.GITLINK) {
			return null;
		}
		try (Repository submodule = SubmoduleWalk.getSubmoduleRepository(context.getWorkTree(), path.withoutLeadingSlash(), fs)) {
			ObjectId head = submodule != null ? submodule.resolve(Constants.HEAD) : null;
			return head != null ? !head.equals(entry.getObjectId()) : null;
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}
}
