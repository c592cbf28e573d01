/*
 * Creates ProxyCredentials for a dialog owner, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ProxyCredentialsFactory {
	
	ProxyCredentials createCredentials(@Nullable DialogParent context);
	
}
