/*
 * Rename dialog for a remote. Its validation rejects a missing or unchanged name, a name failing
 * AddRemoteDialog.validateName, and a name already in the given set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RenameRemoteDialog extends AbstractRenameDialog {
	RenameRemoteDialog(RenameRemoteAction owner, String name, String title, String message, String detail, DialogParent parent, Set existingNames) {
		super(name, title, message, detail, parent);
		this.owner = owner;
		this.existingNames = existingNames;
	}

	final Set existingNames;

	final RenameRemoteAction owner;

	@Override
	protected void applyRename(@Nullable String newName, @NotNull String oldName) throws ValidationException2 {
		if (oldName == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"1"}));
		// Retyping the old name fails here with a no-argument ValidationException2, before the
		// format and duplicate checks run.
		if (newName == null || oldName.equals(newName)) throw new ValidationException2();
		AddRemoteDialog.validateName(newName);
		// Checked after validateName, so an ill-formed name that is also taken reports the format
		// failure first.
		if (this.existingNames.contains(newName)) {
			throw new ValidationException2("Another remote with this name exists. Please choose a different one.");
		}
	}
}
