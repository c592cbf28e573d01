/*
 * Combo field listing RepositoryIdentity values for a RepoSelectionPanel and labelling each entry
 * with its display name.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RepoLabelProvider extends ObjectListField {
    final RepoSelectionPanel owner;

    RepoLabelProvider(RepoSelectionPanel _ext, String label, Composite parent) {
    	super(label, parent);
    	this.owner = _ext;
    }

    @Override
    @NotNull
    protected String toLabel(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Every item must be a RepositoryIdentity; any other object fails the cast with
        // ClassCastException.
        String string = this.labelOf((RepositoryIdentity)object);
        if (string == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return string;
    }

    /**
     * Overridable hook that supplies the label text; a null display name is rejected with
     * IllegalStateException instead of being shown.
     */
    @NotNull
    protected String labelOf(@NotNull RepositoryIdentity repo) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        String displayName = repo.getDisplayName();
        if (displayName == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return displayName;
    }
}
