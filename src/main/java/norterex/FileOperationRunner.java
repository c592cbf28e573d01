/*
 * Finishes a refresh that FileOperationFactory2 paused. It reports ready only when the refresh
 * manager can refresh. For the owner's working directory it resumes refreshing, and if logging is
 * allowed it reloads the log view and refreshes monitored files.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class FileOperationRunner implements ModelLoader
{
	final FileOperationFactory2 factory;

	FileOperationRunner(FileOperationFactory2 factory)
	{
		this.factory = factory;
	}

	@Override
	public boolean isReady()
	{
		return this.factory.owner.refreshManager.canRefresh();
	}

	@Override
	public void applyModel(FileSet fileSet, @Nullable Revelation revelation) throws NorteRexException
	{
		File currentFile = this.factory.owner.gitDirs.getWorkingDir();

		for (File file : (Set<File>) fileSet.keySet())
		{
			if(file.equals(currentFile))
			{
				if(this.factory.owner.refreshManager.resumeRefreshing(this.factory.owner.gitDirs, fileSet.get(file)).isAllowLog())
				{
					this.factory.owner.logView.refreshModel(false, revelation, null);
					this.factory.owner.refreshLater();
					this.factory.owner.refreshManager.updateForFile(file);
					FileMonitorController.refreshAll();
				}
				// Stops at the working-directory entry, so any later keys in the set are not
				// examined.
				break;
			}
		}

	}
}
