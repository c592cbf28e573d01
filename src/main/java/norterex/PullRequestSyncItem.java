package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Toolbar action that reloads the pull request cache and shows its status.
 */
public class PullRequestSyncItem extends UiAction {

	/** backing model, triggers reloads and its status */
	private final AbstractHostingCache	cache;
	/** bound task to refresh the status */
	final CoalescingTask	syncDropDown;
	/** updates the image of this action */
	final DeferredImageControl	syncButton;

	/**
	 * Initializes and connects the model to the toolbar item.
	 * 
	 * @param aPullRequestHelper backing model
	 * @param toolbar control showing this action
	 */
	public PullRequestSyncItem(@NotNull AbstractHostingCache aPullRequestHelper, @NotNull Control toolbar) {
		super();
		cache = aPullRequestHelper;

		// Both helpers must exist before the listener is added and before refresh runs, because
		// refresh uses the drop-down.
		syncButton = new PullRequestSyncButton(this, toolbar, aPullRequestHelper);
		syncDropDown = new PullRequestSyncDropDown(this, 100, false, toolbar, aPullRequestHelper);

		aPullRequestHelper.process(new PullRequestChangeListener(this, aPullRequestHelper));
		// The state is applied once here, so the item is correct before the first change
		// notification arrives.
		refresh();

		final Image image = aPullRequestHelper.getStatusImage();
		setIcon(image);
		setToolTip(aPullRequestHelper.getStatusMessage());
		// The text label is only set when a status image exists.
		if (image != null) {
			setIconText("Sync");
		}
	}

	/** triggered when the user pushes this button */
	@Override
	protected void executeAction() {
		// Clicking the button reloads the cache; the status shown follows through the change
		// listener.
		cache.reload(true, true);
	}

	public void refresh() {
		setEnabledByUser(cache.isApplicable());
		syncDropDown.runNow();
	}
}
