/*
 * Menu toggle that turns word wrap on or off in the text view to match its checked state.
 */
package norterex;

class WrapLinesAction extends UiAction {
    final CopyMenuContributor parent;

    WrapLinesAction( CopyMenuContributor parent, String str )
    {
        super( str );
        this.parent = parent;
    }

    @Override
    protected void executeAction()
    {
        boolean wrap = this.isSelected();
        parent.textView.setWordWrap( wrap );
        // The choice is also saved in the dialog's settings.
        parent.dialog._settings.setBoolean( "output.wordWrap", wrap );
    }
}
