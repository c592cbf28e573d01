/*
 * A persistable per-repository status record. It holds ahead/behind counts together with the
 * branch they were computed for, the current branch, a bare flag, and flags for local
 * modifications and incoming commits, all exposed through the FileStatus4 getters. Each setter
 * returns whether the stored value actually changed. writeTo and readFrom store the same seven
 * values under fixed keys; the package-visible timestamp, count and dirty fields are neither
 * written nor read.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchStatus implements Persistable, FileStatus4
{
	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	private int ahead;
	private int behind;
	private String branch;
	private boolean bare;

	/**
	 * The branch the ahead/behind counts were computed for; it is compared with branch so that
	 * counts from another branch are not reported.
	 */
	private String aheadBehindBranch;

	long updatedAt;
	long checkedAt;
	long accessedAt;
	int count;
	boolean dirty;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	public BranchStatus()
	{
	}

	// --------------------------------------------------------------------------------------------
	// getters
	// --------------------------------------------------------------------------------------------

	@Override
	public int getAheadCount()
	{
		// Counts are hidden once the current branch is known and differs from the one they were
		// recorded for. For example, branch "main" with counts recorded for "dev" and ahead 3
		// reports 0, while a null branch always reports the stored count.
		if ( branch != null && !Objects.equals( branch, aheadBehindBranch ) )
			return 0;

		return ahead;
	}

	@Override
	public int getBehindCount()
	{
		if ( branch != null && !Objects.equals( branch, aheadBehindBranch ) )
			return 0;

		return behind;
	}

	@Override
	public long getUpdatedAt()
	{
		return updatedAt;
	}

	@Override
	public long getCheckedAt()
	{
		return checkedAt;
	}

	@Override
	public long getAccessedAt()
	{
		return accessedAt;
	}

	@Override
	public boolean isIgnored()
	{
		return dirty;
	}

	// --------------------------------------------------------------------------------------------
	// Setters
	// --------------------------------------------------------------------------------------------

	public boolean updateAheadBehind( int ahead, int behind, @Nullable String branch )
	{
		// All three values must match for a no-op; a branch change alone, with the same counts,
		// still counts as an update and returns true.
		if ( this.ahead == ahead && this.behind == behind && Objects.equals( this.aheadBehindBranch, branch ) )
		{
			return false;
		}

		this.ahead = ahead;
		this.behind = behind;
		this.aheadBehindBranch = branch;

		return true;
	}

	private boolean localModifications;

	public boolean setLocalModifications( boolean b )
	{
		boolean old = this.localModifications;
		this.localModifications = b;

		// Returns true only if the flag flipped, for example from false to true, and not when the
		// same value is set again.
		return old != b;
	}

	@Override
	public boolean isModified()
	{
		return localModifications;
	}

	private boolean incomingRemoteCommits;

	public boolean setIncomingRemoteCommits( boolean b )
	{
		boolean old = this.incomingRemoteCommits;
		this.incomingRemoteCommits = b;

		return old != b;
	}

	@Override
	public boolean isStaged()
	{
		return incomingRemoteCommits;
	}

	// --------------------------------------------------------------------------------------------
	// branch
	// --------------------------------------------------------------------------------------------

	@Override
	@Nullable
	public String getErrorMessage()
	{
		return branch;
	}

	public boolean setBranch( @NotNull String b )
	{
		if ( b == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		// Setting the same name is reported as no change; since null is rejected above, branch is
		// null only before the first set or after readFrom finds no stored name.
		if ( Objects.equals( branch, b ) )
			return false;

		branch = b;
		return true;
	}

	@Override
	public boolean isConflicted()
	{
		return bare;
	}

	public boolean setBare( boolean b )
	{
		if ( Objects.equals( bare, b ) )
			return false;

		bare = b;
		return true;
	}

	// --------------------------------------------------------------------------------------------
	// persistence
	// --------------------------------------------------------------------------------------------

	@Override
	public void writeTo( @NotNull ValueWriter writer )
	{
		if ( writer == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		writer.putInt( "ahead", ahead );
		writer.putInt( "behind", behind );
		writer.putString( "branch", branch );
		writer.putBoolean( "bare", bare );
		writer.putString( "aheadBehindBranch", aheadBehindBranch );
		writer.putBoolean( "localModifications", localModifications );
		writer.putBoolean( "incomingRemoteCommits", incomingRemoteCommits );
	}

	@Override
	public void readFrom( @NotNull ValueReader reader ) throws DataException
	{
		if ( reader == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		ahead = reader.getInt( "ahead", 0 );
		behind = reader.getInt( "behind", 0 );
		branch = reader.getString( "branch", null );
		// Unlike the other keys, a missing bare entry keeps the current value instead of resetting
		// it to a fixed default.
		bare = reader.getBoolean( "bare", bare );
		aheadBehindBranch = reader.getString( "aheadBehindBranch", null );
		localModifications = reader.getBoolean( "localModifications", false );
		incomingRemoteCommits = reader.getBoolean( "incomingRemoteCommits", false );
	}

}
