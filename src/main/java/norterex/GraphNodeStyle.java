/*
 * Gives every commit row a circle dot, casting the generic row key to CommitRow first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GraphNodeStyle implements GraphColorSource {
	@NotNull
	public DotStyle getStyle(@NotNull CommitRow node) {
		DotStyle result = DotStyle.CIRCLE;
		return result;
	}

	@Override
	@NotNull
	public DotStyle createRenderer(@NotNull RowKey node) {
		DotStyle result = getStyle((CommitRow) node);
		return result;
	}
}
