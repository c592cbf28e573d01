/*
 * Replace button action; each run calls performSearch on the dialog.
 */
package norterex;

class ReplaceAllJob extends UiAction {
	final FindReplaceDialog dialog;

	ReplaceAllJob(FindReplaceDialog dialog, String label) {
		super(label);
		this.dialog = dialog;
	}

	@Override
	protected void executeAction(){
		this.dialog.performSearch();
	}
}
