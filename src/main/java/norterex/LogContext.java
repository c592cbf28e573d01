/*
 * Bundles the services a log view needs beyond repository access, from sessions and tasks to the
 * shared log cache, and builds branch tree models bound to a listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogContext extends RepositoryAccess
{
	@NotNull
	DateFormatSource getDateFormatSource();

	@NotNull
	SessionFactory getSessionFactory();

	@NotNull
	LogCacheHolder getLogCache();

	@NotNull
	TaskContext getTaskContext();

	@NotNull
	BranchTreeModel createRenderer(@NotNull EdtHolder listener);

	@NotNull
	EventBus getEventBus();

	@NotNull
	Settings getTreeModel();
}
