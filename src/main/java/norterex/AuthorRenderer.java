package norterex;

import java.util.ArrayList;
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
 * Colors annotate rows by the author of the commit that last changed them: every author of the
 * shown revision gets a light color of their own, the hues spread evenly around the color wheel.
 */
final class AuthorRenderer extends BaseLineRenderer {

	private static final float BACKGROUND_SATURATION = 0.18f;
	private static final float BACKGROUND_BRIGHTNESS = 0.98f;
	private static final float NODE_SATURATION = 0.35f;
	private static final float NODE_BRIGHTNESS = 0.88f;

	@NotNull private final Control control;
	@NotNull private final Display display;
	private final Map<String, Color> backgroundByAuthor = new HashMap<>();
	private final Map<String, Color> nodeByAuthor = new HashMap<>();

	AuthorRenderer(@NotNull ThemeColors2 colors, @NotNull Control control, @NotNull Display display) {
		super(colors);
		this.control = control;
		this.display = display;
	}

	/**
	 * Gives every author of the annotation a color, in the order the authors first appear.
	 */
	public void initialize(@NotNull AnnotateModel annotation, @NotNull AnnotateView view) {
		resetColors();
		final List<String> authors = new ArrayList<>();
		for (AnnotateRow row : annotation.getRows()) {
			final String author = authorOf(row);
			if (author != null && !authors.contains(author)) {
				authors.add(author);
			}
		}
		for (int i = 0; i < authors.size(); i++) {
			final float hue = 360f * i / authors.size();
			backgroundByAuthor.put(authors.get(i), new Color(display, new RGB(hue, BACKGROUND_SATURATION, BACKGROUND_BRIGHTNESS)));
			nodeByAuthor.put(authors.get(i), new Color(display, new RGB(hue, NODE_SATURATION, NODE_BRIGHTNESS)));
		}
		if (!control.isDisposed()) {
			control.redraw();
		}
	}

	@Override
	@Nullable
	protected Color getBackgroundColor(@NotNull AnnotateRow line) {
		final String author = authorOf(line);
		return author != null ? backgroundByAuthor.get(author) : null;
	}

	@Override
	@Nullable
	protected Color getNodeColor(@NotNull AnnotateRow line) {
		final String author = authorOf(line);
		return author != null ? nodeByAuthor.get(author) : null;
	}

	@Override
	public void resetColors() {
		for (Color color : backgroundByAuthor.values()) {
			color.dispose();
		}
		for (Color color : nodeByAuthor.values()) {
			color.dispose();
		}
		backgroundByAuthor.clear();
		nodeByAuthor.clear();
	}

	@Nullable
	private static String authorOf(@NotNull AnnotateRow row) {
		final AnnotatedCommit commit = row.getCommit() != null ? row.getCommit() : row.getFallbackCommit();
		return commit != null ? commit.getAuthor() : null;
	}
}
