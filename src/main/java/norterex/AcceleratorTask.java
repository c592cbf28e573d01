/*
 * Opens the customize dialog from a toolbar menu. applyState gathers the settings lookup's keys
 * and the collaborators given to the constructor into a CustomizePage, then shows the dialog with
 * an AcceleratorSaver callback. That callback publishes acceleratorsValue on settingsStore only
 * when the user confirms. The index array is handed to the dialog unchanged, and the dialog writes
 * the last selected tab back into it when it closes.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AcceleratorTask extends ToolbarMenu {

    private final ActionLookup settings;
    private final KeyStrokeSynchronizer owner;
    private final ToolBarStructure host;
    /**
     * Package-private so that AcceleratorSaver can read it as the event payload.
     */
    final String acceleratorsValue;
    private final ActionRegistry2 dataSource;
    private final MenuBuilder2 viewState;
    private final WindowStateProvider resources;
    /**
     * Package-private so that AcceleratorSaver can fire the confirmation event on it.
     */
    final EventBus settingsStore;
    private final DialogParent dialogParent;

    public AcceleratorTask(@NotNull ToolBarStructure host, @NotNull String acceleratorsValue, @NotNull KeyStrokeSynchronizer owner, @NotNull ActionLookup settings, @NotNull ActionRegistry2 dataSource, @NotNull MenuBuilder2 viewState, @NotNull WindowStateProvider resources, @NotNull EventBus settingsStore, @NotNull DialogParent callbacks) {
        super(1);
        this.owner = owner;
        this.settings = settings;
        this.host = host;
        this.acceleratorsValue = acceleratorsValue;
        this.dataSource = dataSource;
        this.viewState = viewState;
        this.resources = resources;
        this.settingsStore = settingsStore;
        this.dialogParent = callbacks;
    }

    @Override
    protected void applyState(int[] index) {
        Set items = settings.keys();
        CustomizePage dialog = new CustomizePage(owner, host, dataSource, viewState, items, index, resources, dialogParent);
        ConfirmedAction callback = new AcceleratorSaver(this);
        dialog.show(callback);
    }
}
