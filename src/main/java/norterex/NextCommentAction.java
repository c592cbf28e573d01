/*
 * Moves the editor of a CommitListPanel to the comment line that its line annotator picks for the
 * caret line and this action's index. If there are no comments or no further one, it shows a hint
 * and beeps. Enablement is refreshed whenever the view's editor group changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NextCommentAction extends ContextAction implements GroupChangeListener
{
	private final int index;
	private final CommitListPanel view;

	public NextCommentAction(@NotNull CommitListPanel view, int index)
	{
		this(view, index, view.getState());
	}

	private NextCommentAction(CommitListPanel view, int index, ChangeFilterModel filterModel)
	{
		super(filterModel);
		this.index = index;
		this.view = view;

		register();

		view.getView().addGroupListener(this);
	}

	protected boolean canNavigate(@NotNull ChangeFilterModel filterModel)
	{
		if (filterModel.canSelect() && view.getView().isShowing())
		{
			EditorCallbacks commentCallbacks = view.getView().getEditor().getLineAnnotator();
			return commentCallbacks != null && commentCallbacks.isActive();
		}
		return false;
	}

	protected void navigate(@NotNull ChangeFilterModel filterModel)
	{
		TextEditorPane editor = view.getView().getEditor();
		EditorCallbacks comments = editor.getLineAnnotator();
		if (comments == null)
		{
			return;
		}

		// Focus moves to the editor text before any hint, even when no comment is found.
		DpiUtil.focusControl(editor.getStyledText());

		if (!comments.isActive())
		{
			view.showHint(this.index, "No comments.");
			UiThread.beep();
			return;
		}

		// A negative result means there is no further comment; on a hit, the hint is cleared by
		// passing index 0 and empty text.
		int line = comments.compare(editor.getCaretLineIndex(), this.index);
		if (line >= 0)
		{
			view.showHint(0, "");
			editor.scrollToLine(line);
		}
		else
		{
			view.showHint(this.index, "No more comments.");
			UiThread.beep();
		}
	}

	@Override
	public void notifyGroupChanged(EditorGroup group)
	{
		refreshEnabled();
	}

	@Override
	protected void performOn(@NotNull Object filterModel)
	{
		this.navigate((ChangeFilterModel) filterModel);
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object filterModel)
	{
		return this.canNavigate((ChangeFilterModel) filterModel);
	}
}
