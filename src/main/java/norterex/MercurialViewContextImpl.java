/*
 * Exposes parts of the owner view through the MercurialViewContext interface: settings come from
 * its action controller, the EDT holder and dialog parent from its file watcher, and the display
 * from its frame manager.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class MercurialViewContextImpl implements MercurialViewContext {
	final MercurialRepositoryView owner;

	private MercurialViewContextImpl(MercurialRepositoryView owner) {
		this.owner = owner;
	}

	@Override
	@NotNull
	public CommandHost getSettings() {
		return owner.actionController;
	}

	@Override
	@NotNull
    public EdtHolder getEdtHolder() {
        return owner.fileWatcher;
    }

	@Override
    @NotNull
	public DialogParent getDialogParent() {
        return owner.fileWatcher.asShellSource();
    }

	@Override
	@NotNull
	public Display getDisplay() {
		return owner.getFrameManager().getDisplay();
	}

	MercurialViewContextImpl(MercurialRepositoryView owner, MercurialDisposableGuard guard) {
		this(owner);
	}
}
