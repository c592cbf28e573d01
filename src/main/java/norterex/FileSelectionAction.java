/*
 * Base for context actions on the ignore-file tree. The target passed in is cast to an
 * ItemSelectionModel: isApplicableTo enables the action only while an item is selected, and
 * performOn hands the selected node's file to the subclass's handleFile.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

abstract class FileSelectionAction extends ContextAction {
    protected FileSelectionAction(String label, ItemSelectionModel model) {
        super(model);
        setName(label);
        register();
    }

    protected boolean hasSelection(@NotNull ItemSelectionModel selection) {
        return selection.getSelectedItem() != null;
    }

    protected void handleSelection(@NotNull ItemSelectionModel selection) {
        // The selected item is cast to IgnoreStatusText, so any other item type throws
        // ClassCastException.
        IgnoreStatusText item = (IgnoreStatusText) selection.getSelectedItem();

        // With no selected item, handleFile is not called.
        if (item == null)
            return;

        handleFile(item.getFile());
    }

    protected abstract void handleFile(File file);

    @Override
    protected void performOn(@NotNull Object target) {
        handleSelection((ItemSelectionModel) target);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        return hasSelection((ItemSelectionModel) target);
    }
}
