/*
 * Builds the context menu for the warning dialog's text view: a copy action and a wrap-lines
 * toggle. Both are created anew on each build, so they reflect the current selection and wrap
 * state.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class CopyMenuContributor extends AbstractMenuHandler {
	final WarningDialog dialog;
	final StyledText textView;

	CopyMenuContributor( WarningDialog owner,
	                     StyledText textView )
	{
		super();
		this.dialog = owner;
		this.textView = textView;
	}

	@Override
	protected void buildMenu( @NotNull MenuBuilder menu )
	{
		if ( menu == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		menu.addNonDefault( createCopyItem() );
		menu.refreshDirty();
		menu.addNonDefault( createWrapItem() );
	}

	@NotNull
	private UiAction createCopyItem()
	{
		Point selection = textView.getSelection();
		// An SWT selection runs from x to y, and equal ends mean nothing is selected: for example,
		// (4,4) gives Copy All and (2,9) gives Copy Selection.
		CopySelectionOrAllAction copyAction = new CopySelectionOrAllAction( this, selection.x != selection.y ? "Copy Selection" : "Copy All" );
		if ( copyAction == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return copyAction;
	}

	@NotNull
	private UiAction createWrapItem()
	{
		UiAction wrapAction = new WrapLinesAction( this, "Wrap Long Lines" );
		wrapAction.setSelectable( true );
		// The toggle starts checked when the text view already wraps its lines.
		wrapAction.setSelected( textView.getWordWrap() );
		if ( wrapAction == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return wrapAction;
	}
}
