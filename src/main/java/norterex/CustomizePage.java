/*
 * Two-page customize dialog. The constructor checks the shared tab index and creates the
 * accelerator editor and the toolbar panel. createContent builds both pages, restores the selected
 * tab and loads the current key settings and toolbar structure into them. Confirming stores both
 * pages back before the base class handles the confirmation. dispose copies the selected tab into
 * the caller's array for the next opening.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CustomizePage extends ConfirmDialog {
    private final ToolBarStructure host;
    private final KeyStrokeSynchronizer state;
    private final Set items;
    private final int[] selectedIndex;
    private final AcceleratorEditor contentBinder;
    private final ToolBarPanel sectionBinder;
    private TabContainer widgets;

    public CustomizePage(@NotNull KeyStrokeSynchronizer state, @NotNull ToolBarStructure host, @NotNull ActionRegistry2 actionRegistry, @NotNull MenuBuilder2 menuBuilder, @NotNull Set items, int[] index, @NotNull WindowStateProvider taskHost, @NotNull DialogParent dialogParent) {
        super(268437616, dialogParent);
        // The index must be a one-element holder whose value is 0 or 1.
        Assertions.check(index.length == 1);
        // Both pages are added in createContent, so the tab index can only be 0 or 1.
        Assertions.check(MathUtil.inRange(0L, index[0], 1L));
        this.host = host;
        this.state = state;
        this.items = items;
        this.selectedIndex = index;
        setTitle("Customize");
        setSettings("customize", 600, taskHost);
        this.contentBinder = AcceleratorEditor.create(menuBuilder, actionRegistry, dialogParent);
        this.sectionBinder = new ToolBarPanel(actionRegistry);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        // Page order fixes the tab indices: the accelerator page is 0 and the toolbar page is 1.
        this.widgets = TabContainer.create(parent);
        this.contentBinder.createControl(this.widgets.addPage(this.contentBinder.getPageName()));
        this.sectionBinder.createControl(this.widgets.addPage(this.sectionBinder.getTitle()));
        // Restores the tab that was selected when the dialog was last closed, as held in the
        // shared array.
        this.widgets.setSelectedIndex(this.selectedIndex[0]);
        // Fills the pages only after both controls exist, because loadSettings and fillStructure
        // work on the widgets created above.
        this.contentBinder.loadSettings(state);
        this.sectionBinder.fillStructure(this.host, this.items);
        Control result = this.widgets.getControl();
        if (result == null) {
            // Guards the @NotNull contract: a null control from the tab container becomes an
            // IllegalStateException instead of being returned.
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    protected void onAffirmation() {
        // Saves the key settings and then the toolbar structure before super.onAffirmation runs.
        this.contentBinder.storeSettings(this.state);
        this.sectionBinder.saveStructure(this.host);
        super.onAffirmation();
    }

    @Override
    protected void dispose(int result) {
        // Runs for every result, cancel included, so the tab choice is kept even when nothing is
        // saved.
        this.selectedIndex[0] = this.widgets.getSelectedIndex();
        super.dispose(result);
    }
}
