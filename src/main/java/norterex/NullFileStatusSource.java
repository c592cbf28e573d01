/*
 * A status source that knows no files: every query reports null or untracked, and listener
 * registration is ignored, so no callback is ever invoked.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullFileStatusSource implements FileStatusSource
{
	@Override
	@Nullable
	public FileStatus4 getStatus( @NotNull File file, boolean forReadOnly )
	{
		return null;
	}

	@Override
	public boolean isTracked( @NotNull File file )
	{
		return false;
	}

	@Override
	public void addListener( @NotNull Callback5 s )
	{

	}

	@Override
	public void removeListener( @NotNull Callback5 s )
	{

	}
}
