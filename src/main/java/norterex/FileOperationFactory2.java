/*
 * Builds refresh tasks by first pausing the owner's refreshing for its git dirs, then returning a
 * FileOperationRunner that may resume it.
 */
package norterex;

import java.util.Set;

class FileOperationFactory2 implements RefreshLoaderFactory
{
	final LogView2 owner;

	FileOperationFactory2(LogView2 owner)
	{
		this.owner = owner;
	}

	@Override
	public ModelLoader createRefreshTask(Set files)
	{
		this.owner.refreshManager.pauseRefreshing(this.owner.gitDirs);
		return new FileOperationRunner(this);
	}
}
