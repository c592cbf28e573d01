/*
 * Combo field of the remote selection dialog whose item labels are each remote's description. Null
 * items and null descriptions are rejected with exceptions.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RemoteCombo extends ObjectListField {
	final RemoteSelectionDialog dialog;

	RemoteCombo(RemoteSelectionDialog dialog, String label, Composite parent) {
		super(label, parent);
		this.dialog = dialog;
	}

	@NotNull
	protected String getRemoteName(@NotNull Describable2 remote) {
		if (remote == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
		String str = remote.getDescription();
		// A remote without a description fails here instead of showing a blank label.
		if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return str;
	}

	@Override
	@NotNull
	protected String toLabel(@NotNull Object item) {
		if (item == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
		// Items must be Describable2; anything else fails this cast with ClassCastException.
		String str = getRemoteName((Describable2)item);
		if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return str;
	}
}
