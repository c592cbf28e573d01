/*
 * An editor pane for an editor window that has no header and uses a line number ruler as its
 * marker control.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditorWindowPane extends TextEditorPane
{
	final EditorWindow owner;

	EditorWindowPane( EditorWindow owner, Composite composite, ChangeColors lineColors, BackgroundProvider backgroundProvider, ThemeColors2 themeColors, boolean firstFlag, boolean secondFlag, boolean thirdFlag )
	{
		super( composite, lineColors, backgroundProvider, themeColors, firstFlag, secondFlag, thirdFlag);
		this.owner = owner;
		// Called after owner is assigned, so owner is already set while create runs.
		create();
	}

	@Override
	@Nullable
	protected Control createHeader( @NotNull Composite parent )
	{
		// Null means this pane has no header control.
		return null;
	}

	@Override
	@NotNull
	protected MarkerControl createMarker( @NotNull Composite parent )
	{
		LineNumberRuler lineNumberRuler = new LineNumberRuler( parent, this );
		return lineNumberRuler;
	}

}
