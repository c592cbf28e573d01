/*
 * Output sink that reports logging mode and discards every output and error line, rejecting only
 * null lines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NullOutputSink2 implements OutputLineSink {
	@Override
	public CommandListener getOutputMode() {
		return CommandListener.logging;
	}

	@Override
	public void appendOutput(@NotNull String str) {
		if ( str == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
	}

	@Override
	public void appendError(@NotNull String str) {
		if ( str == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
	}
}
