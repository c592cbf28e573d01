package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean flag that NorteRex keeps in a repository's config.
 */
public enum RepositoryFlag {
	/**
	 * Whether the repository is opened after it has been cloned.
	 */
	OPEN(ConfigKey.norterexRepositoryOpen);

	private final ConfigKey key;

	RepositoryFlag(@NotNull ConfigKey key) {
		this.key = key;
	}

	@NotNull
	public ConfigKey getKey() {
		return key;
	}
}
