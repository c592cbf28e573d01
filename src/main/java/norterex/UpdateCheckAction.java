/*
 * UI action that starts an immediate update check. When built with confirmation required, it first
 * shows a checkbox dialog warning about the latest build.
 */
package norterex;

public final class UpdateCheckAction extends UiAction {
	final UpdateController controller;
	final ProxyCredentials buildInfo;
	final DialogParent parent;
	/**
	 * Fixed at construction; when true, every run goes through the confirmation dialog.
	 */
	private final boolean confirm;




	public UpdateCheckAction(UpdateController updateController, ProxyCredentials info, DialogParent owner, boolean confirmNeeded) {
		controller = updateController;
		buildInfo = info;
		parent = owner;
		confirm = confirmNeeded;
	}




	@Override
	protected void executeAction() {
		if (!confirm) {
			controller.checkNow(buildInfo, parent);
		} else {
			CheckboxDialog dialog = new CheckboxDialog(UpdateStrings.checkLatestBuildText(), UpdateStrings.confirmLatestBuildMessage(), UpdateStrings.latestBuildWarning(), UpdateStrings.getLatestBuildButtonLabel(), true, null, parent);
			// Once confirmed, ConfirmUpdateAction calls checkNow with these same fields, so both
			// branches end in the same call.
			dialog.show(new ConfirmUpdateAction(this));
		}
	}
}
