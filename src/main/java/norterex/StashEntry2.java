/*
 * Immutable value for one stash entry: its ref name, a single-line message and the commit info.
 * equals and hashCode use all three fields, and the commit id is read from the commit info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StashEntry2
{
	private final String refName;
	private final String message;
	private final GitCommitInfo commit;

	public StashEntry2(@NotNull String refName, @NotNull String message, @NotNull GitCommitInfo commit)
	{
		// Messages must be a single line.
		Assertions.check(!message.contains("\n"));

		this.message = message;
		this.commit = commit;
		this.refName = refName;
	}

	@Override
	public String toString()
	{
		return refName + "(" + commit + ")";
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares exact runtime classes; the class is final, so this matches instanceof here.
		if (o == null || o.getClass() != getClass()) return false;

		StashEntry2 other = (StashEntry2)o;
		return refName.equals(other.refName) &&
				commit.equals(other.commit) &&
				message.equals(other.message);
	}

	@Override
	public int hashCode()
	{
		// XOR of the three field hashes; equal objects have equal fields and therefore equal
		// hashes.
		return refName.hashCode() ^ commit.hashCode() ^ message.hashCode();
	}

	public @NotNull String getRefName()
	{
		return refName;
	}

	public @NotNull String getMessage()
	{
		return message;
	}

	public @NotNull TextSource2 getCommitId()
	{
		return commit.getCommitId();
	}

	public @NotNull GitCommitInfo getCommit()
	{
		return commit;
	}
}
