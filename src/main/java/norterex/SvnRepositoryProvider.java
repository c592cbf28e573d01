/*
 * Single-method source of the git-svn repository handle; obtaining it may fail with
 * NorteRexException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SvnRepositoryProvider
{
	public @NotNull GitSvnRepository getSvnRepository() throws NorteRexException;
}
