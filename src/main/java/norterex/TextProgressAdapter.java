/*
 * Forwards text to a TextSink and drops every progress report.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TextProgressAdapter implements ProgressMonitor {
	private final TextSink delegate;

	public TextProgressAdapter( @NotNull TextSink delegate ){
		this.delegate = delegate;
	}

	@Override
	public void setProgress( long value, long maxValue ){
	}

	@Override
	public void setText( String txt ){
		delegate.setText( txt );
	}

}
