/*
 * Finishes a ResolveTask run: it reports to the listener, then, with auto refresh enabled, marks
 * each changed local directory dirty and refreshes all file monitors.
 */
package norterex;

import java.io.File;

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

		owner.autoRefresher.enable();
		try
		{
			for (Object localDir : changes.keySet())
				ChangeWatcher.writeDirtyMarker((File) localDir);
			FileMonitorController.refreshAll();
		} finally
		{
			// Runs in finally, so auto refresh is turned off again even if writing a marker or
			// refreshing throws.
			owner.autoRefresher.disable();
		}
	}
}
