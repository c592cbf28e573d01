/*
 * A PathChangeListener that discards every change notification; CloneOperation hands one to its
 * post-clone submodule update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeCheckListener implements PathChangeListener {

	final CloneOperation owner;

	ChangeCheckListener(CloneOperation owner) {
        this.owner = owner;
    }

    @Override
	public void notifyChanged(@NotNull Changeset event, @NotNull DepthLevel changeKind, boolean initial) {
		// change notifications are ignored
	}
}
