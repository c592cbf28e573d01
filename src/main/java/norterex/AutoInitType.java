package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How SVN submodules are initialized when they are met during a submodule update, as named by
 * the "submoduleUpdate.svnAutoInit" system property.
 */
public enum AutoInitType {
	/** The submodule's complete history is fetched. */
	completely("completely"),
	/** Only a snapshot of the submodule's current revision is fetched. */
	snapshot("snapshot"),
	/** The complete history is fetched, including the tags. */
	completelyWithTags("completelyWithTags");

	/** The name that selects this type in the system property. */
	@NotNull public final String configName;

	AutoInitType(@NotNull String configName) {
		this.configName = configName;
	}
}
