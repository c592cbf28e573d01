/*
 * Base for actions that copy text about the single selected commit to the clipboard. Subclasses
 * supply the text through getLabel, and performOn passes it, together with the stored display, to
 * DpiUtil.copyToClipboard. The two static factories create the concrete name and revision actions.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class CopyActionBase extends CommitActionBase {
    private final Display display;

    protected abstract String getLabel(CommitSelectionModel selection);

    public static UiAction createCopyNameAction(CommitSelectionModel selection, Display display) {
        return new CopyNameAction(selection, display);
    }

    public static UiAction createCopyRevisionAction(CommitSelectionModel selection, Display display) {
        return new CopyRevisionIdAction(selection, display);
    }

    /**
     * Private, so construction goes through the package-private constructor below. The display is
     * stored unchecked, and the action registers itself once the display is set.
     */
    private CopyActionBase(@NotNull CommitSelectionModel selection, Display display) {
        super(selection);
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.display = display;
            this.register();
        }
    }

    protected final void copyToClipboard(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            DpiUtil.copyToClipboard(this.getLabel(selection), this.display);
        }
    }

    @Override
    protected void performOn(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.copyToClipboard((CommitSelectionModel) o);
        }
    }

    /**
     * The marker argument is ignored; the subclasses pass null for it.
     */
    CopyActionBase(CommitSelectionModel selection, Display display, CopyNameAction marker) {
        this(selection, display);
    }
}
