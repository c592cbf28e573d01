/*
 * Checkbox column backed by the dialog's selected set: isChecked tests membership, and setChecked
 * adds or removes the row, then refreshes button enablement so OK follows the selection. Elements
 * are cast to FoundRepo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionHandler extends CheckboxRenderer {
    @NotNull
    final RepositorySearchDialog owner;

    SelectionHandler(@NotNull RepositorySearchDialog owner) {
        this.owner = owner;
    }

    protected boolean isRepoSelected(@NotNull FoundRepo node) {
        return owner.selected.contains(node);
    }

    protected void setRepoSelected(@NotNull FoundRepo node, boolean selected) {
        if (selected) {
            owner.selected.add(node);
        } else {
            owner.selected.remove(node);
        }

        owner.openShell();
    }

    @Override
    protected void setChecked(Object element, boolean checked) {
        setRepoSelected( (FoundRepo) element, checked );
    }

    @Override
    protected boolean isChecked(Object element) {
        return isRepoSelected( (FoundRepo) element );
    }
}
