/*
 * Keeps one graph tree and hands it out again from obtain until a rebuild condition holds.
 */
package norterex;

public final class LogCacheHolder
{
	private static final int cacheLimit = SystemProps.getIntProperty
		("logchooser.cache", 0, Integer.MAX_VALUE, 10000);
	private GraphTree cachedLog;

	public GraphTree obtain(Changeset changeset, boolean forceRealod)
	{
		// The tree is rebuilt when none exists, a reload is forced, the root directory differs, or
		// the cached graph holds more entries than the limit. With the default limit of 10000, a
		// graph with 10001 entries is rebuilt.
		if (this.cachedLog == null
			|| forceRealod
			|| !this.cachedLog.getRoot().getDirectory().equals(changeset.getRoot().getDirectory())
			|| this.cachedLog.getGraphSource().getCount() > cacheLimit)
		{
			this.cachedLog = new GraphTree(changeset.getRoot(), UnixPath.ROOT, null);
		}

		return this.cachedLog;
	}
}
