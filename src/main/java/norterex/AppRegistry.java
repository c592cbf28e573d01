package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's bugtraq configuration: how issue ids are found in commit messages and turned
 * into links to the issue tracker. Each entry has a URL with the placeholder %BUGID% and a
 * regular expression that finds the ids. Entries come from the "bugtraq" section, or from one
 * "bugtraq.NAME" subsection each, of the repository configuration and of the .tgitconfig file
 * that may be committed with the work tree; the repository configuration wins. An entry may list,
 * comma-separated under "projects", the project keys for a %PROJECT% placeholder in its URL.
 */
public final class AppRegistry {

	private static final String SECTION = "bugtraq";
	private static final String URL = "url";
	private static final String LOG_REGEX = "logregex";
	private static final String PROJECTS = "projects";
	private static final String SHARED_CONFIG = ".tgitconfig";

	@NotNull private final List<Log> logs;

	/**
	 * Reads the configuration of the repository, including its committed .tgitconfig file.
	 */
	@NotNull
	public static AppRegistry load(@NotNull Repository repository) throws IOException, ConfigInvalidException {
		Config config = repository.getConfig();
		if (!repository.isBare()) {
			final File sharedFile = new File(repository.getWorkTree(), SHARED_CONFIG);
			if (sharedFile.isFile()) {
				final FileBasedConfig shared = new FileBasedConfig(sharedFile, FS.DETECTED);
				shared.load();
				// The repository configuration is layered on top, so its values win.
				final Config layered = new Config(shared);
				layered.fromText(repository.getConfig().toText());
				config = layered;
			}
		}
		return from(config);
	}

	/**
	 * Reads the bugtraq entries of the configuration; entries without a URL or a regular
	 * expression are skipped.
	 */
	@NotNull
	public static AppRegistry from(@NotNull Config config) {
		final List<Log> logs = new ArrayList<>();
		addLog(config, null, logs);
		for (String name : config.getSubsections(SECTION)) {
			addLog(config, name, logs);
		}
		return new AppRegistry(logs);
	}

	private static void addLog(@NotNull Config config, @Nullable String subsection, @NotNull List<Log> logs) {
		final String url = config.getString(SECTION, subsection, URL);
		final String logRegex = config.getString(SECTION, subsection, LOG_REGEX);
		if (url != null && !url.isEmpty() && logRegex != null && !logRegex.isEmpty()) {
			final String projects = config.getString(SECTION, subsection, PROJECTS);
			logs.add(new Log(url, logRegex, projects != null ? parseProjects(projects) : null));
		}
	}

	@NotNull
	private static List<String> parseProjects(@NotNull String value) {
		final List<String> projects = new ArrayList<>();
		for (String project : value.split(",")) {
			if (!project.trim().isEmpty()) {
				projects.add(project.trim());
			}
		}
		return projects;
	}

	private AppRegistry(@NotNull List<Log> logs) {
		this.logs = Collections.unmodifiableList(logs);
	}

	/** The configured entries, in the order they were found. */
	@NotNull
	public List<Log> getLogs() {
		return logs;
	}
}
