package norterex;

import java.io.File;

/**
 * After a command, marks changed directories dirty and refreshes all file monitors.
 */
class TaskFinisher implements RefreshFinisher
{
	final ResolveTask owner;

	TaskFinisher(ResolveTask task)
	{
		this.owner = task;
	}

	@Override
	public void finish(FileSet changes, ProgressMonitor monitor, CancelToken cancelToken)
	  throws NorteRexException
	{
		owner.listener.onChangeFailed();

		// Auto refresh is on only during marking and refresh; finally turns it off even when a
		// step throws.
		owner.autoRefresher.enable();
		try
		{
			// The keys are the command's repositories and the directories of the roots it changed.
			for (Object root : changes.keySet())
				ChangeWatcher.writeDirtyMarker(root instanceof Repository4 ? ((Repository4) root).getDirectory() : (File) root);
			FileMonitorController.refreshAll();
		} finally
		{
			owner.autoRefresher.disable();
		}
	}
}
