/*
 * Handles the answer to the key-clash dialog raised by AcceleratorEditor.assignAccelerator. The
 * primary answer first removes the key from every clashing entry, then both answers assign the
 * pending key through the owner's applyAccelerator.
 */
package norterex;

import java.util.List;
import java.util.Set;

class ClearOthersHandler extends TwoOptionHandler {
    final List conflicts;
    final Set clearedSet;
    final Accelerator accelerator;
    final Set pendingSet;
    final AcceleratorEditor owner;

    ClearOthersHandler(final AcceleratorEditor owner,
            List conflicts,
            Set clearedSet,
            Accelerator accelerator,
            Set pendingSet) {
        this.owner = owner;
        this.conflicts = conflicts;
        this.clearedSet = clearedSet;
        this.accelerator = accelerator;
        this.pendingSet = pendingSet;
    }

    @Override
    protected void onPrimary() {
        for (Object conflict : conflicts) {
            MenuItemEntry entry = (MenuItemEntry) conflict;
            entry.setKeyStroke(null);
            // Cleared entries join clearedSet so their rows are refreshed along with the newly
            // assigned ones.
            clearedSet.add(entry);
        }

        // Assignment runs after the clearing, so the pending entries keep the key and no longer
        // clash.
        onSecondary();
    }

    @Override
    protected void onSecondary() {
        owner.applyAccelerator(accelerator,
                this.pendingSet,
                clearedSet);
    }
}
