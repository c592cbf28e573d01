package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Named, persistable configuration with a path, enabled flag and credential store.
 */
public interface Configuration extends Persistable {

	@NotNull
	String getName();

	void setName(String name);

	String getPath();

	void setPath(String path);

	boolean isEnabled();

	CredentialStore getConnection();
}
