/*
 * Delete job for one group of files: applyToGroup calls DeleteOperation.deleteFiles with the
 * session's repository, the factory's task context and the two flags fixed at construction.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class PatchFileListJob extends GroupedOperation
{
	final boolean recursive;
	final boolean includeIgnored;
	final PatchTaskFactory factory;

	/**
	 * PatchTaskFactory passes its isDiscard and preserveDir arguments as recursive and
	 * includeIgnored, in that order.
	 */
	PatchFileListJob(PatchTaskFactory factory, Collection collection, boolean recursive, boolean includeIgnored)
	{
		super(collection);

		this.factory = factory;
		this.recursive = recursive;
		this.includeIgnored = includeIgnored;
	}

	@Override
	protected void applyToGroup(List list, CommandSession session, OutputLineSink options, CollectionChangeListener listener, ProgressMonitor monitor, CancelToken cancelToken)
	  throws NorteRexException
	{
		DeleteOperation.deleteFiles(list, recursive, includeIgnored, session.getRepository(), listener, factory.settings, monitor, cancelToken, options);
	}
}
