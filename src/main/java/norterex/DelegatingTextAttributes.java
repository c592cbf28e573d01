/*
 * An abstract wrapper that forwards every TextAttributes call to a wrapped instance, passing
 * arguments and return values through unchanged. A subclass supplies the wrapped instance through
 * the constructor and overrides only the methods whose behaviour it wants to change. Every call it
 * does not override reaches the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class that delegates all calls to given TextAttributes.
 */
public abstract class DelegatingTextAttributes implements TextAttributes
{
	/**
	 * The wrapped instance, fixed at construction; every forwarded call goes to this one object.
	 */
	private final TextAttributes delegate;

	/**
	 * The base must be non-null, because nothing here checks it and the first forwarded call would
	 * dereference it.
	 */
	protected DelegatingTextAttributes( @NotNull TextAttributes base )
	{
		this.delegate = base;
	}

	@Override
	public void setBold( boolean bold )
	{
		delegate.setBold( bold );
	}

	@Override
	public void setItalic( boolean italic )
	{
		delegate.setItalic( italic );
	}

	@Override
	public void setStrikeout( boolean strike )
	{
		delegate.setStrikeout( strike );
	}

	@Override
	public void setUnderline( boolean underline )
	{
		delegate.setUnderline( underline );
	}

	@Override
	public void setMonospace( boolean flagged )
	{
		delegate.setMonospace( flagged );
	}

	@Override
	public void setIndent( int indent )
	{
		delegate.setIndent( indent );
	}

	@Override
	public void setForeground( @Nullable ColorSpec color )
	{
		delegate.setForeground( color );
	}

	/**
	 * The delegate supplies the value, so a colour set through this wrapper or directly on the
	 * delegate reads back the same.
	 */
	@Override
	public ColorSpec getForeground()
	{
		return delegate.getForeground();
	}

	@Override
	public void setBackground( @Nullable ColorSpec color )
	{
		delegate.setBackground( color );
	}

	@Override
	public void setLineBackground( @Nullable ColorSpec color )
	{
		delegate.setLineBackground( color );
	}

	@Override
	public void setLinkData( @Nullable String data )
	{
		delegate.setLinkData( data );
	}

	/**
	 * The size is passed on untouched; what counts as enough trailing newlines is decided entirely
	 * by the delegate.
	 */
	@Override
	public void ensureTrailingNewlines( int newSize )
	{
		delegate.ensureTrailingNewlines( newSize );
	}

	@Override
	public void setText( @NotNull String text )
	{
		delegate.setText( text );
	}

	@Override
	public void setTooltip( @NotNull String toolTip )
	{
		delegate.setTooltip( toolTip );
	}

	@Override
	public void appendLink( @NotNull String name, @NotNull String value )
	{
		delegate.appendLink( name, value );
	}

	@Override
	public void appendColored( @NotNull String name, @NotNull ColorSpec color )
	{
		delegate.appendColored( name, color );
	}

	/**
	 * Reports the delegate's length, so text appended through any wrapper around the same delegate
	 * is counted.
	 */
	@Override
	public int getLength()
	{
		return delegate.getLength();
	}

	@Override
	public void setExpanded( Boolean value )
	{
		delegate.setExpanded( value );
	}
}
