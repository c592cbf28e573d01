package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One bugtraq entry of a repository's configuration: the issue tracker URL with its %BUGID%
 * placeholder, and the project keys that a %PROJECT% placeholder in the URL stands for.
 */
public final class Log {

	@NotNull private final String url;
	@Nullable private final List<String> projects;

	public Log(@NotNull String url, @Nullable List<String> projects) {
		this.url = url;
		this.projects = projects;
	}

	@NotNull
	public String getUrl() {
		return url;
	}

	/**
	 * The configured project keys, or null when the entry names none.
	 */
	@Nullable
	public List<String> getPattern() {
		return projects;
	}
}
