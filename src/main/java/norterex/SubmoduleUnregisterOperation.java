/*
 * Grouped repository task that, for each submodule path in a group, marks the submodule inactive
 * through the Git submodule command and reports the change at empty depth.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class SubmoduleUnregisterOperation extends RepositoryGroupedTask
{
	public SubmoduleUnregisterOperation( Collection collection )
	{
		super( collection );
	}

	@Override
	protected void executeGroup( List list, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener listener, ProgressMonitor progress, CancelToken cancelToken )
	{
		SubmoduleCommand submoduleCommand = environment.getGitSubmoduleCommand();
		// ProgressIterator ties advancing through the list to the progress monitor.
		Iterator iterator = new ProgressIterator( list, progress );
		while( iterator.hasNext() )
		{
			// Items are cast to UnixPath, so the group list must hold only paths.
			final UnixPath path = (UnixPath)iterator.next();
			submoduleCommand.setActive( path, false );
			listener.notifyItemChanged( path, DepthLevel.EMPTY, true );
		}
	}
}
