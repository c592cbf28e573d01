package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors annotate rows by the age of the commit that last changed them, for the age column: the
 * newer the commit, the stronger the color; reversed, the older commits are the stronger ones.
 * Commits without a date are left uncolored.
 */
final class MessageRenderer extends BaseLineRenderer {

	private static final float HUE = 30f;
	private static final float BACKGROUND_BRIGHTNESS = 0.98f;
	private static final float NODE_BRIGHTNESS = 0.88f;

	@NotNull private final Control control;
	@NotNull private final Display display;
	private final Map<AnnotatedCommit, Color> backgroundByCommit = new HashMap<>();
	private final Map<AnnotatedCommit, Color> nodeByCommit = new HashMap<>();
	private List<AnnotatedCommit> commits = new ArrayList<>();
	private boolean reversed;

	MessageRenderer(@NotNull ThemeColors2 colors, @NotNull Control control, @NotNull Display display) {
		super(colors);
		this.control = control;
		this.display = display;
	}

	public void initialize(@NotNull AnnotateModel annotation, @NotNull AnnotateView view) {
		commits = new ArrayList<>(annotation.getCommits());
		createColors();
	}

	/**
	 * Recolors the rows when the direction changes, so the oldest commits get the strongest color.
	 */
	public void setReversed(boolean reversed) {
		if (this.reversed == reversed) {
			return;
		}
		this.reversed = reversed;
		createColors();
	}

	private void createColors() {
		resetColors();
		final List<AnnotatedCommit> dated = new ArrayList<>();
		for (AnnotatedCommit commit : commits) {
			if (commit.getDate() != null) {
				dated.add(commit);
			}
		}
		// Oldest first, so the index grows with the age rank from old to new.
		dated.sort(Comparator.comparing(AnnotatedCommit::getDate, Date::compareTo));
		for (int i = 0; i < dated.size(); i++) {
			float strength = dated.size() > 1 ? (float) i / (dated.size() - 1) : 1f;
			if (reversed) {
				strength = 1f - strength;
			}
			backgroundByCommit.put(dated.get(i), new Color(display, new RGB(HUE, 0.05f + 0.30f * strength, BACKGROUND_BRIGHTNESS)));
			nodeByCommit.put(dated.get(i), new Color(display, new RGB(HUE, 0.10f + 0.45f * strength, NODE_BRIGHTNESS)));
		}
		if (!control.isDisposed()) {
			control.redraw();
		}
	}

	@Override
	@Nullable
	protected Color getBackgroundColor(@NotNull AnnotateRow line) {
		final AnnotatedCommit commit = commitOf(line);
		return commit != null ? backgroundByCommit.get(commit) : null;
	}

	@Override
	@Nullable
	protected Color getNodeColor(@NotNull AnnotateRow line) {
		final AnnotatedCommit commit = commitOf(line);
		return commit != null ? nodeByCommit.get(commit) : null;
	}

	@Override
	public void resetColors() {
		for (Color color : backgroundByCommit.values()) {
			color.dispose();
		}
		for (Color color : nodeByCommit.values()) {
			color.dispose();
		}
		backgroundByCommit.clear();
		nodeByCommit.clear();
	}

	@Nullable
	private static AnnotatedCommit commitOf(@NotNull AnnotateRow row) {
		return row.getCommit() != null ? row.getCommit() : row.getFallbackCommit();
	}
}
