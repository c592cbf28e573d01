package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor pane of the blame popup's preview: no header, and a line number ruler as its marker
 * column.
 */
class PreviewEditorPane extends TextEditorPane
{
	PreviewEditorPane( Composite composite, ChangeColors lineColors, BackgroundProvider backgroundProvider, ThemeColors2 themeColors, boolean hasHorizontalBar, boolean wrapping, boolean editor )
	{
		super( composite, lineColors, backgroundProvider, themeColors, hasHorizontalBar, wrapping, editor );
		create();
	}

	@Override
	@Nullable
	protected Control createHeader( @NotNull Composite parent )
	{
		return null;
	}

	@Override
	@NotNull
	protected MarkerControl createMarker( @NotNull Composite parent )
	{
		return new LineNumberRuler( parent, this );
	}
}
