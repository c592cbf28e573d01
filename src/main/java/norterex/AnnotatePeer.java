/*
 * Gives the copy-selection menu the annotate view's text. It keeps the owning content and the
 * view, and passes the display to the base class.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class AnnotatePeer extends CopySelectionMenuProvider {
    final AnnotateView view;
    final AnnotateContent owner;
    
    AnnotatePeer(AnnotateContent content, Display display, AnnotateView view) {
        super(display);
        this.owner = content;
        this.view = view;
    }
    
    @Override
    protected String selectionText() {
        return view.getText();
    }
}
