/*
 * Action named Swap that exchanges the colors of two selected color-table entries. It is active
 * only while exactly two rows are selected. Performing it swaps the color fields of the first and
 * second items and then refreshes the settings' color table. The generic performOn and
 * isApplicableTo hooks cast their argument to RowSelectionModel and forward to the typed methods.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SwapAction extends RowSelectionFilter {
    final ColorSchemeSettings settings;

    public SwapAction(ColorSchemeSettings paramColorSchemeSettings, RowSelectionModel paramRowSelectionModel) {
        super(paramRowSelectionModel);
        this.settings = paramColorSchemeSettings;
        setName("Swap");
        register();
    }

    // Swapping needs exactly two selected entries.
    @Override
    protected boolean checkActive(@NotNull RowSelectionModel paramRowSelectionModel) {
        return (super.checkActive(paramRowSelectionModel) && paramRowSelectionModel.getSelectionCount() == 2);
    }

    protected void perform(@NotNull RowSelectionModel paramRowSelectionModel) {
        List localList = paramRowSelectionModel.getItems();
        // The count is checked again because the selection can change between checkActive and
        // perform; any other count does nothing.
        if (localList.size() != 2)
            return;
        ColorEntry localColorEntry1 = (ColorEntry) localList.get(0);
        ColorEntry localColorEntry2 = (ColorEntry) localList.get(1);
        // Swaps through a temporary: if entry A is red and entry B is blue, A ends blue and B ends
        // red.
        RgbColor localRgbColor1 = localColorEntry1.color;
        localColorEntry1.color = localColorEntry2.color;
        localColorEntry2.color = localRgbColor1;
        // The table is refreshed so the rows show the swapped colors.
        this.settings.colorTable.refresh();
    }

    @Override
    protected void performOn(@NotNull Object paramObject) {
        perform((RowSelectionModel) paramObject);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object paramObject) {
        return checkActive((RowSelectionModel) paramObject);
    }
}
