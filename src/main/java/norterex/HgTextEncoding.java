package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the text encoding of a Mercurial repository's files, as RepositoryCache2.resolveEncoding
 * does for git.
 */
final class HgTextEncoding {

	private HgTextEncoding() {
	}

	/**
	 * Reads gui.encoding from the repository's configuration (which the command server answers
	 * merged with the user and system configuration of the given hg); falls back to the platform
	 * file encoding when it is not set.
	 */
	@NotNull
	public static String encodingFor(@NotNull MercurialConfig config, @NotNull MercurialCommand hg) {
		final String encoding = config.getValue(ConfigKey.guiEncoding.section, ConfigKey.guiEncoding.name);
		return encoding != null ? encoding : SystemProps.fileEncoding;
	}
}
