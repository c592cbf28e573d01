/*
 * Button action that rebuilds a searcher from the dialog's fields on every run and stores it in
 * searchResult, null when the regex fails to compile. If a searcher was built, it runs
 * findPrevious on the editor.
 */
package norterex;

class FindPreviousJob extends UiAction {
	final EditorPane editor;
	final FindReplaceDialog dialog;

	FindPreviousJob(FindReplaceDialog dialog, String label, EditorPane editor) {
		super(label);
		this.dialog = dialog;
		this.editor = editor;
	}

	@Override
	protected void executeAction(){
		TextSearcher searcher= this.dialog.createSearcher();
		this.dialog.searchResult.setValue(searcher);
		if (searcher != null) {
			searcher.findPrevious(this.editor, this.dialog.searchResult);
		}
	}
}
