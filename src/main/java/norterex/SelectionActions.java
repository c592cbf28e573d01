package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Non-visual data type that provides means to provide input
 * controls with uniform select all, deselect all, and toggle all
 * functionality.
 * @param <T> type of selectable elements
 */
public abstract class SelectionActions<T> {
    /**
     * Subclasses provide the items, the selection state and the batch hooks.
     */
    protected SelectionActions() {}

    /**
     * @return collection of all elements to be taken into account during
     *      {@link #selectAllAction()} and {@link #deselectAllAction()}
     */
    protected abstract Collection<T> getItems();

    /**
     * @return collection of all elements to be taken into account during
     *      {@link #toggleAction()}
     */
    protected abstract Collection<T> getSelectableItems();
    
    /**
     * @param item one of elements returned by {@link #getItems()}.
     * @return if <i>item</i> is marked as selected
     */
    protected abstract boolean isSelected(@NotNull T item);

    /**
     * @param item one of elements returned by {@link #getSelectableItems()}.
     * @return if <i>item</i> can change it's selection state
     */
    protected abstract boolean isSelectable(@NotNull T item);

    /**
     * Perform necessary background actions to properly change the selection
     * state of <i>item</i>.
     * @param item one of elements returned by {@link #getSelectableItems()}.
     */
    protected abstract void setItemSelected(@NotNull T item);

    /**
     * Notify all (external) listeners of selection change. This is necessary
     * in addition to {@link #setItemSelected(Object)} since actions may perform
     * a batched selection update, while invalidating visual representations
     * of input controls is not necessarily yet needed to happen on every
     * intermediate step.
     * @param changed collection of elements with modified selection state
     */
    protected abstract void fireSelectionChanged(@NotNull Set<T> changed);

    /**
     * Notify the selection update process is about to start.
     */
    protected abstract void beginBatch();

    /**
     * Notify the selection update process is finished.
     */
    protected abstract void endBatch();

    /**
     * Provides an action instance capable of enabling the selection of all
     * elements returned by {@link #getItems()}.
     * @return non-null action
     */
    public final UiAction selectAllAction() {
        // Select All uses the MENU2 modifier combined with 0x20000 plus key code 65.
        return createAction("Select All", true, Accelerator.of(SWT.SHIFT | KeyModifiers.PRIMARY, 'A'));
    }

    /**
     * Provides an action instance capable of disabling the selection of all
     * elements returned by {@link #getItems()}.
     * @return non-null action
     */
    public final UiAction deselectAllAction() {
        // Deselect All has no keystroke.
        return createAction("Deselect All", false, null);
    }

    /**
     * Provides an action instance that selects all elements returned by
     * {@link #getSelectableItems()}, or deselects them if all selectable
     * elements are already selected.
     * @return non-null action
     */
    public final UiAction toggleAction() {
        UiAction action = new ToggleSelectionAction(this, "Toggle");
        // Toggle uses key code 32 with no modifiers.
        action.setKeystroke(Accelerator.of(0, ' '));
        return action;
    }

    private UiAction createAction(String text, boolean selected, @Nullable Accelerator keyStroke) {
        UiAction action = new SetSelectionAction(this, text, selected);
        action.setKeystroke(keyStroke);
        return action;
    }

    /**
     * @return if every selectable element of <i>elements</i> is selected
     */
    boolean allSelected(@NotNull Collection<T> elements) {
        // Items that cannot be selected are ignored. An empty collection, or one with only
        // unselectable items, counts as all selected.
        boolean allSelected = true;

        for (Iterator<T> I = elements.iterator(); I.hasNext();) {
            T element = I.next();

            if (isSelectable(element) && !isSelected(element)) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    /**
     * Changes every selectable item whose state differs from selected. This runs inside
     * beginBatch/endBatch, and endBatch runs even if an item throws.
     */
    final void applySelection(boolean selected, @NotNull Collection<T> elements) {
        Set<T> changed;

        beginBatch();

        try {
            changed = new HashSet<T>();

            for (Iterator<T> I = elements.iterator(); I.hasNext();) {
                T current = I.next();

                boolean selectable = isSelectable(current);
                if (selectable == false) {
                    continue;
                }

                // Items already in the target state are skipped, so they are neither set nor
                // reported.
                boolean inversed = isSelected(current) != selected;
                if (inversed == false) {
                    continue;
                }

                // setItemSelected takes no state argument, so it is only called on items that must
                // flip to the target state.
                setItemSelected(current);

                changed.add(current);
            }
        }
        finally {
            endBatch();
        }

        // Listeners fire once, after the batch has ended, and only if something changed. If an
        // exception escapes the loop, they do not fire.
        if (changed.size() > 0) {
            fireSelectionChanged(changed);
        }
    }
}
