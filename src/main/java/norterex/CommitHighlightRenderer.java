/*
 * Colors rows whose commit is the selected commit or comes after it in the model's commit list.
 * The background uses the highlight color and the node uses a dimmed variant. initialize must run
 * before colors are asked for; it loads the commit list, resets the selection, and creates missing
 * colors. resetColors disposes both colors.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitHighlightRenderer extends BaseLineRenderer {

	private final ThemeColors2 context;
	private AnnotatedCommit selectedCommit;
	private Color highlightColor;
	private Color dimmedColor;
	private List commits;

	CommitHighlightRenderer(@NotNull ThemeColors2 context) {
		super(context);
		this.context = context;
	}

	@Override
    @Nullable
	protected Color getBackgroundColor(@NotNull AnnotateRow line) {
		return pickColor(highlightColor, line);
	}

	@Override
    @Nullable
	protected Color getNodeColor(@NotNull AnnotateRow line) {
		return pickColor(dimmedColor, line);
	}

	public void initialize(@NotNull AnnotateModel annotation, @NotNull AnnotateView view) {

        commits = annotation.getCommits();
        // By default the last commit is selected, so only its lines are colored.
        selectedCommit = commits.size() > 0 ? (AnnotatedCommit) CollectionUtils.last(commits): null;

		if (highlightColor == null) {
			Color blue = context.getHighlightColor();
			// The highlight is a 0.15 blend of the theme highlight and the table's selection
			// background. The dimmed color is that highlight scaled by 0.8.
			highlightColor = RgbColor.blend(blue, view.getTable().getSelectionBackground(), 0.15).toColor(blue.getDevice());
		}

		if (dimmedColor == null) {
			dimmedColor = RgbColor.scaleColor(highlightColor, 0.8);
		}
	}

	@Override
	public void resetColors() {
		if (highlightColor != null) {
			highlightColor.dispose();
			highlightColor = null;
		}
		if (dimmedColor != null) {
			dimmedColor.dispose();
			dimmedColor = null;
		}
	}

	public void setSelectedCommit(@Nullable AnnotatedCommit change) {
        selectedCommit = change;
	}

    @Nullable
	private Color pickColor(@Nullable Color color, @NotNull AnnotateRow line) {
		if (selectedCommit == null) {
			return null;
		}

        AnnotatedCommit lineCommit = line.getCommit();
		// only lines of the selected commit or of newer commits are colored
		if (lineCommit != null && Comparisons.compareInts(commits.indexOf(lineCommit), commits.indexOf(selectedCommit)) >= 0) {
			return color;
		}
		return null;
	}
}
