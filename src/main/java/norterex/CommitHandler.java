/*
 * Callback that receives each commit and returns whether callers should continue.
 */
package norterex;

public interface CommitHandler
{
	public boolean handle(CachedCommit commit);
}
