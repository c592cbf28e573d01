/*
 * Menu action that copies the StyledText selection to the clipboard and is enabled only while some
 * text is selected.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class CopyAction extends UiAction
{
	private final StyledText text;

	public CopyAction(final StyledText text)
	{
		super("Copy");
		this.text = text;
		refreshEnabled();
	}

	@Override
	protected boolean canEnable()
	{
		// The selection is a start/end offset pair, and the two are equal when nothing is
		// selected.
		final Point range = text.getSelection();
		return range.x != range.y;
	}

	@Override
	protected void executeAction()
	{
		final String selected = text.getSelectionText();
		if (selected.length() != 0)
			DpiUtil.copyToClipboard(selected, text.getDisplay());
	}
}
