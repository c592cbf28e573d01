/*
 * Colour scheme for the commit graph. initColors creates the graph resources, the pushable dot
 * colour and the branch colours from the display, and dispose releases the graph resources and
 * branch colours. Until initColors runs, all three colour fields other than branchColors are null.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class GraphTheme extends AbstractColorScheme {
	private final ColorProvider3 branchColors = new ThemeColors();
	private GraphColors2 graphResources;
	private Color pushableColor;

	@Override
	public void initColors(@NotNull Display display) {
		super.initColors(display);
		graphResources = new GraphColors2(display);
		// Fails through ThemeHelper if the theme does not define this key.
		pushableColor = ThemeHelper.requireThemeColor("graph.dot.pushable", display);
		branchColors.init(display);
	}

	@Override
	public void dispose() {
		super.dispose();
		GraphColors2.dispose(graphResources);
		branchColors.dispose();
	}

	@Override
	public void paintRow(GraphEdge connector, List states, boolean selected, CommitDotStyleSink sink) {
		// Edge, states and selection are ignored, so every row is painted in the pushable colour.
		sink.setColor(pushableColor);
	}

	@Override
	@NotNull
	public Color getDefaultRefColor(@NotNull CommitGraphNode node) {
		return pushableColor;
	}

	@Override
	@NotNull
	public Color pickColor(@NotNull CommitGraphNode info, @NotNull ColorSource color) {
		// Forwards to ThemeColors, which returns the local-branch colour whatever the source is.
		return branchColors.colorFor(color);
	}

	@Override
	public @NotNull Color pickDefaultColor() {
		return branchColors.defaultColor();
	}
}
