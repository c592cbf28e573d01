/*
 * Creates the model loader that RepositoryRefreshTask uses for the modified repository
 * directories.
 */
package norterex;

import java.util.Set;

public interface RefreshLoaderFactory
{
	ModelLoader createRefreshTask(Set repositoryDirectorySet);
}
