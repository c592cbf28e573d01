/*
 * Listener that only rejects a null argument with IllegalArgumentException and otherwise does
 * nothing; FileItemChangeListener.noOp holds a shared instance callers can pass instead of null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NoOpChangeListener2 implements FileItemChangeListener
{
	@Override
	public void onFileChanged( @NotNull FileModel fileModel, boolean showRates )
	{
		if( fileModel == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
	}

	@Override
	public void onItemChanged( @NotNull TreeController itemController, boolean showRates )
	{
		if( itemController == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
	}
}
