/*
 * Opens the command search. The action keeps one search history and one recent-action list, and
 * hands both to a new ActionSearchPanel on every execution, so they persist between openings.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class FindCommandAction extends UiAction {
    public static final ActionId FIND_ACTION = ActionId.of("findAction");

    /**
     * Menu label: the command name passed through DialogStrings.appendEllipsis.
     */
    public static final String COMMAND_NAME = DialogStrings.appendEllipsis(commandName());

    /**
     * Primary modifier plus Shift plus P.
     */
    public static final Accelerator SHORTCUT = Accelerator.of(KeyModifiers.PRIMARY + SWT.SHIFT, 'P');

    @NotNull
    static String commandName() {
        return "Find Command";
    }

    private final ValueHolder2 searchHistory = new ValueHolder2();
    /**
     * Filled and reordered by ActionSearchPanel.refresh, most recent first.
     */
    private final List actionOrder = new ArrayList();

    private final ActionProvider actionProvider;
    private final WindowStateProvider actionCallback;
    private final DialogParent dialogParent;

    public FindCommandAction(ActionProvider actionProvider, WindowStateProvider actionCallback, DialogParent settings) {
        this.actionProvider = actionProvider;
        this.actionCallback = actionCallback;
        this.dialogParent = settings;
    }

    @Override
    protected void executeAction() {
        // A fresh panel is built on each run; only the history and the recent list carry over.
        ActionSearchPanel dialog = new ActionSearchPanel(actionProvider, actionOrder, searchHistory, dialogParent);
        dialog.setSettings("findAction", 400, actionCallback);
        dialog.open();
    }
}
