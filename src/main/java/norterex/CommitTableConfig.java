package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Dot style of the journal graph: as in the move-commit tree ({@link GraphNodeStyle}), every
 * commit row is drawn with a circle dot; the journal tells its branches apart by colour.
 */
public class CommitTableConfig implements GraphColorSource {
    @Override
    @NotNull
    public DotStyle createRenderer(@NotNull RowKey key) {
        return DotStyle.CIRCLE;
    }
}
