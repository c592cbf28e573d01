/*
 * Menu handler for a single annotate row; buildMenu hands that row to the listener as a
 * one-element list, the same callback the panel's context-menu decorator calls for a selection.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class ContextMenuAction extends AbstractMenuHandler {
    final LinesListener handler;
    final AnnotateRow item;
    final AnnotatePanel owner;

    ContextMenuAction(AnnotatePanel owner, LinesListener handler, AnnotateRow item) {
        super();
        this.owner = owner;
        this.handler = handler;
        this.item = item;
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder builder) {
        this.handler.onLinesChanged(builder, Collections.singletonList(this.item));
    }
}
