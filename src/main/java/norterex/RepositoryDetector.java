package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositoryDetector implements RepositoryDetector2
{

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	@Override
	public boolean isRepositoryContainer( @NotNull File directory )
	{
		if ( directory == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		// A directory is a container when it is a Git directory itself.
		return GitRepositoryHandle.looksLikeRepository( directory );
	}

	@Override
	public boolean isRepository( @NotNull File directory )
	{
		if ( directory == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		// Despite the Git context, the repository check uses the Hg rc-file test.
		return HgRepository.hasHgrcFile( directory );
	}

	@Override
	public Set getSubRepositories( @NotNull File directory )
	{
		if ( directory == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		// Work trees are listed via the .git entry. Any NorteRexException, or a null list, yields
		// an empty set rather than an error.
		try
		{
			// Check if it is a git work tree directory
			final File gitDir = new File( directory, ".git" );
			final WorktreeList wtl = WorktreeList.fromGitDir( gitDir );
			if ( wtl != null )
				return wtl.getWorkDirs();
		}
		catch ( NorteRexException ignore )
		{

		}
		return Collections.emptySet();
	}

}
