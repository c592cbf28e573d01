package norterex;

import java.util.Set;

/**
 * Creates the model loader that refreshes the given repository directories.
 */
public interface RefreshTaskFactory2
{
	ModelLoader createRefreshTask(Set repositoryDirectorySet);
}
