/*
 * Refreshes the editor's colors after an edit, but only when the number of lines has changed.
 */
package norterex;

class LineCountListener implements LinesChangedListener
{
    private int lineCount;
	final EditorWindow owner;

	LineCountListener( EditorWindow owner )
	{
		this.owner = owner;

		// Starts from the current count, so the first edit that keeps the line count unchanged
		// triggers no refresh.
		lineCount = this.owner.editorPanel.getLineCount();
	}

	@Override
	public void linesChanged( LinesChangedEvent event )
	{
        int count = this.owner.editorPanel.getLineCount();
		if (count == this.lineCount)
			return;
        this.lineCount = count;

        this.owner.editorPanel.refreshColors();
	}
}
