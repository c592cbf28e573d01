/*
 * Menu action that copies the text view's selected text to the clipboard, or all of its text when
 * nothing is selected.
 */
package norterex;

class CopySelectionOrAllAction extends UiAction {
    final CopyMenuContributor parent;

    CopySelectionOrAllAction( CopyMenuContributor parent, String str )
    {
        super( str );
        this.parent = parent;
    }

    @Override
    protected void executeAction()
    {
        String text = parent.textView.getSelectionText();
        // Without a selection the whole text is copied
        if ( text.length() == 0 )
        {
            text = parent.textView.getText();
        }
        DpiUtil.copyToClipboard( text, parent.textView.getDisplay() );
    }
}
