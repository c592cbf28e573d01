/*
 * Helpers for collapsible inline help panes. One creates a pane bound to a settings page id; the
 * other turns on the visibility flag of each listed pane and notifies listeners.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class InlineHelpSupport {
    @NotNull
    public static CollapsiblePane createHelpView(@NotNull Composite parent, @NotNull String pageId, String quickSetting,
            @NotNull Settings settings, @NotNull ListenerList preferenceChange) {
        // Thin wrapper: every parameter goes straight to CollapsiblePane.create.
        CollapsiblePane view = CollapsiblePane.create(parent, pageId, quickSetting, settings, preferenceChange);
        return view;
    }

    /**
     * Sets all eight listed visibility keys to true; a pane whose key is not listed keeps its
     * current setting.
     */
    public static void registerDefaultViews(@NotNull Settings settings, @NotNull ListenerList listeners) {
        settings.setBoolean("q.inlinehelp.blameView.visible", true);
        settings.setBoolean("q.inlinehelp.commitFilesView.visible", true);
        settings.setBoolean("q.inlinehelp.compareView.visible", true);
        settings.setBoolean("q.inlinehelp.lineHistoryView.visible", true);
        settings.setBoolean("q.inlinehelp.originCandidatesView.visible", true);
        settings.setBoolean("q.inlinehelp.originFilessView.visible", true);
        settings.setBoolean("q.inlinehelp.originView.visible", true);
        settings.setBoolean("q.inlinehelp.navigationTab.visible", true);
        // Fires once, after all keys are set, with a null payload, so listeners are notified a
        // single time.
        listeners.fire((Object) null);
    }
}
