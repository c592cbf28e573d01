/*
 * Builds a status bar row with an optional "Force Text" link, a caret tracker and a label, and
 * feeds the label from a CountStatusFormatter. createControl must run before attach or
 * setForceText, because it creates the widgets both of them use.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ForceTextPanel {
    private final CountStatusFormatter textListener = new ForceTextListener(this);
    String pendingText;
    private VisibilityHandle forceCheckbox;
    private CaretTracker caretTracker;
    LabelHandle textWidget;

    public ForceTextPanel() {
        textListener.reset();
    }

    public Control createControl(final @Nullable Listener textListener, final @NotNull Composite parent) {
        final StatusBarService builder = new StatusBarService(parent);
        builder.addSpacer();

        // This parameter shadows the formatter field and only drives the link; when it is null no
        // link is made, and setForceText then has no checkbox to show.
        if (textListener != null) {
            forceCheckbox = builder.addLink("Force Text", textListener);
        }

        caretTracker = new CaretTracker(builder);
        // Text that arrived before the label existed is shown when the label is created.
        textWidget = builder.addLabel(pendingText);
        return builder.setBottomSpacing();
    }

    public void attach(final AbstractPanel editPanel) {
        editPanel.addCaretListener(caretTracker.createListener());
        editPanel.addFilter(textListener);
    }

    public void setForceText(final boolean forceText) {
        forceCheckbox.setVisible(forceText);
    }
}
