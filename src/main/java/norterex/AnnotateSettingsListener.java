/*
 * Handles text-preference events, to which AnnotateFrame subscribes it, by refreshing the view's
 * editor delegate. Events that arrive before the view exists, or after the delegate is disposed,
 * are ignored.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class AnnotateSettingsListener implements PathListener {
    final AnnotateFrame frame;
    
    AnnotateSettingsListener(AnnotateFrame frame) {
        super();
        this.frame = frame;
    }
    
    @Override
    public void event(@NotNull Set keys) {
        if (keys == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (frame.view != null) {
            EditorDelegate delegate = frame.view.getSelectionModel();
            if (!delegate.isDisposed()) {
                delegate.refresh();
            }
        }
    }
}
