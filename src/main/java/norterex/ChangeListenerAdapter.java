/*
 * Implements both FileItemChangeListener callbacks as methods that only reject a null controller
 * or model and otherwise do nothing, so a subclass can override just the callback it needs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ChangeListenerAdapter implements FileItemChangeListener
{
	@Override
	public void onFileChanged( @NotNull final FileModel treeFileController, final boolean showBranch )
	{
		if( treeFileController == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
	}

	@Override
	public void onItemChanged( @NotNull final TreeController itemController, final boolean updateOnly )
	{
		if( itemController == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
	}
}
