/*
 * Commit lookup that also has close, to release what the lookup holds.
 */
package norterex;

public interface CloseableCommitLookup extends CommitLookup
{
	public void close();
}
