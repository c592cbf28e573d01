/*
 * Named, persistable configuration with a type name, an enabled flag and a connection returned as
 * a CredentialStore.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Configuration extends Persistable {

	@NotNull
	String getName();

	@NotNull
	String getTypeName();

	void setName(String name);

	boolean isEnabled();

	CredentialStore getConnection();
}
