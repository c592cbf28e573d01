/*
 * Feeds the origin part of a BlameModel into the shared diff view base.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the diff for the selected origin candidate or file.
 */
public class OriginCompareView extends AbstractDiffView {

	public OriginCompareView (final @NotNull CompareEditorSettings compareSettings, final @NotNull PaneHost host, final @NotNull GravatarCache gravatars, final @NotNull DateFormatSource formatSource, final @NotNull Settings settings, final @NotNull ListenerList listeners) {

		// getDescription is static because no instance method can be called in the argument list
		// of super.
		super("Origin Compare", compareSettings, host, gravatars, formatSource, settings, listeners, getDescription());
	}


	public void updateFromSelection (final @NotNull BlameModel model) {

		final SourcedPath originPath = model.getOriginCommitId();
		final TextSource2 originSource = originPath != null ? originPath.getSource() : null;
		final DiffResult content = model.getOriginContent();
		final Commit beforeCommit = content != null ? content.getBeforeCommit() : null;
		final Commit afterCommit = content != null ? content.getAfterCommit() : null;
		final ComparisonContext originLines = model.getOriginLines();
		final Change selection = originLines != null ? originLines.getSelection() : null;
		// Each lookup is null-guarded, so a model without an origin path, content or selected
		// change still updates the view, passing null for the missing pieces; the cursor comes
		// from the before side of the selected change.
		updateView(originSource, content, beforeCommit, afterCommit, selection != null ? selection.getBefore().getCursor() : null);
	}


	private static String getDescription () {

		return "This view shows the diff for the selected origin candidate\\/file from the above *Origin Candidates*\\/*Files* view.";
	}
}
