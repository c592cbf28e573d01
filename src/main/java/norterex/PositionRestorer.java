/*
 * Restores a caret position after the view is refilled. apply moves the primary editor's caret to
 * its line, scrolls it into view only when changed is true, then sets the other editor's caret
 * line. CompactDiffBuilder passes the chosen editor as leftSide.
 */
package norterex;

class PositionRestorer extends ScrollMode
{
    private final DiffEditorBase leftSide;
    private final DiffEditorBase rightSide;
    private final int leftLine;
    private final int rightLine;

    public PositionRestorer(
            final DiffEditorBase leftSide,
            final int leftLine,
            final DiffEditorBase rightSide,
            final int rightLine)
    {
        this.leftSide = leftSide;
        this.leftLine = leftLine;
        this.rightSide = rightSide;
        this.rightLine = rightLine;
    }

    @Override
    public void apply(final AbstractPanel panel, final boolean changed)
    {
        leftSide.moveCaretToLine(leftLine);

        if (changed)
        {
            leftSide.scrollToCaret();
        }

        rightSide.setCaretLine(rightLine);
    }

}
