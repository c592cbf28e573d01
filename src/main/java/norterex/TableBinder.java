/*
 * Adapts TextEditorPane for the annotate panel: it makes no header control, builds the marker with
 * the panel's renderer and stores it in owner.view, and takes top and bottom drawing from the
 * showHeader and wideRows flags.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class TableBinder extends TextEditorPane {
    final AnnotateTextFormatter renderer;
    final boolean showHeader;
    final boolean wideRows;
    final AnnotatePanel owner;

    /**
     * The fields are assigned before create() because it calls createMarker, which reads owner and
     * renderer, and defaultDrawTop and defaultDrawBottom, which read showHeader and wideRows.
     */
    TableBinder(AnnotatePanel owner, Composite panel, ChangeColors rowColors, BackgroundProvider backgroundProvider, ThemeColors2 prefs, AnnotateTextFormatter renderer, boolean showHeader, boolean wideRows) {
        super(panel, rowColors, backgroundProvider, prefs);
        this.owner = owner;
        this.renderer = renderer;
        this.showHeader = showHeader;
        this.wideRows = wideRows;
        create();
    }

    @Override
    protected Control createHeader(@NotNull Composite panel) {
        // Returning null means the pane gets no header control.
        return null;
    }

    @Override
    @NotNull
    protected MarkerControl createMarker(@NotNull Composite panel) {
        // The owner's view field is filled here, inside the constructor's create() call, which is
        // why AnnotatePanel can use view right after it builds this binder.
        this.owner.view = new AnnotateMarker(panel, this, this.renderer);
        AnnotateMarker marker = this.owner.view;
        return marker;
    }

    @Override
    protected boolean defaultDrawTop() {
        return this.showHeader;
    }

    @Override
    protected boolean defaultDrawBottom() {
        return this.wideRows;
    }
}
