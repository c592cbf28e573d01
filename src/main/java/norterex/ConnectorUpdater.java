package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the connectors between the blocks of a left and a right
 * {@link AbstractHistoryPanel} and passes them to a {@link ConnectorControl}.
 */
public abstract class ConnectorUpdater {

    /**
     * Creates a new Connector.
     */
    protected ConnectorUpdater(@NotNull String name) {
        this.name = name;
    }

    private final String name;

    /**
     * Recomputes the connectors between the blocks of {@link #leftPane()} and {@link #rightPane()}.
     * <p>Does nothing if the connector control is missing, disposed or not visible.</p>
     */
    public final void refresh() {
        ConnectorControl connector = getConnector();
        // Refreshing is skipped for a hidden control because positions mapped from invisible
        // widgets would be meaningless.
        if (connector == null || connector.isDisposed() || !connector.isVisible()) {
            return;
        }

        AbstractHistoryPanel left = leftPane();
        AbstractHistoryPanel right = rightPane();

        PositionIndex leftChain = left.getModel();
        PositionIndex rightChain = right.getModel();

        boolean leftEnabled = left.layoutChildren();
        boolean rightEnabled = right.layoutChildren();

        boolean leftVisible = left.getDetails() != SelectionMode.NONE;
        boolean rightVisible = right.getDetails() != SelectionMode.NONE;

        // The map is keyed by the left block, so each left block gets at most one connector.
        Map matches = this.buildPairs();

        List connectors = new ArrayList(matches.size());

        for (Map.Entry entry : (Set<Map.Entry>) matches.entrySet()) {
            /** ID of the left item to connect. */
            ChainItem leftId = (ChainItem) entry.getKey();
            Integer leftStart = leftChain.startOf(leftId);
            Integer leftEnd = leftChain.endOf(leftId);

            // Blocks that have no lines in the model are skipped instead of being drawn.
            if (leftStart == null || leftEnd == null) continue;

            /** ID of the right item to connect. */
            ChainItem rightId = (ChainItem) entry.getValue();
            Integer rightStart = rightChain.startOf(rightId);
            Integer rightEnd = rightChain.endOf(rightId);

            if (rightStart == null || rightEnd == null) continue;

            int leftStartPos = lineY(left, leftStart);
            // Minus one turns the next line's top y into an inclusive bottom y.
            int leftEndPos = lineY(left, leftEnd) - 1;

            int rightStartPos = lineY(right, rightStart);
            int rightEndPos = lineY(right, rightEnd) - 1;

            // A one-sided block, or one present in its own model, counts as originating on that
            // side. That decides whether arrows point away from it or crosses remove it.
            boolean leftStartsHere = leftId.getItem().isAdded() || leftId.getItem().canUndo() || leftChain.isPresent(leftId);
            boolean rightStartsHere = rightId.getItem().isAdded() || rightId.getItem().canUndo() || rightChain.isPresent(rightId);

            // An arrow on one side needs the opposite view to be enabled and selectable, since it
            // pushes changes into that view.
            boolean leftStartVisible = rightEnabled && rightVisible && !leftStartsHere;
            boolean rightStartVisible = leftEnabled && leftVisible && !rightStartsHere;
            boolean leftEndVisible = leftEnabled && leftVisible && rightStartsHere;
            boolean rightEndVisible = rightEnabled && rightVisible && leftStartsHere;

            ConnectorEnd leftConn = new ConnectorEnd(leftStartVisible, leftEndVisible, leftStartPos, leftEndPos, leftId);
            ConnectorEnd rightConn = new ConnectorEnd(rightStartVisible, rightEndVisible, rightStartPos, rightEndPos, rightId);

            // Both colors come from the right block's type.
            Undoable status = rightId.getItem();
            Color fill = this.leftColor(status);
            Color stroke = this.rightColor(status);
            Checks.checkNotNull(fill);
            Checks.checkNotNull(stroke);

            connectors.add(new Connector(fill, stroke, leftConn, rightConn));
        }

        connector.setConnectors(connectors);
    }

    /**
     * @param key view the line belongs to; not <code>null</code>.
     * @param id  line to map; not <code>null</code>.
     * @return the line's y position in the connector control's coordinates.
     */
    private int lineY(@NotNull TextView key, @NotNull Integer id) {
        // retrieve the line position in the view's control.
        int chartY = key.getLinePosition(id.intValue(), true);

        // map the point's coordinates to the connector, relative to its top-left
        // corner.
        ConnectorControl connector = getConnector();
        // Converts from the StyledText's coordinates into this control's coordinates; x is
        // ignored.
        Point mappedPos = connector.getDisplay().map(key.getStyledText(), connector, new Point(0, chartY));

        return mappedPos.y;
    }

    /**
     * Pairs the left blocks with their right counterparts, skipping ignored blocks.
     *
     * @return map from left block to right block; not <code>null</code>.
     */
    @NotNull
    private Map buildPairs() {
        // The right-to-left pass runs second, so for the same left block its pair replaces the one
        // found in the first pass.
        Map pairs = new HashMap();

        // pair the left view's blocks with their right counterparts.
        Collection leftAbbuts = collectAnchors(this.leftPane());
        Iterator iterator = leftAbbuts.iterator();
        while (iterator.hasNext()) {
            ChainItem leftId = (ChainItem) iterator.next();

            if (leftId.getItem().canRedo()) {
                continue;
            }

            // mapRight must not return null, because its type is read next.
            ChainItem rightId = this.mapRight(leftId);
            if (rightId.getItem().canRedo()) {
                continue;
            }

            pairs.put(leftId, rightId);
        }

        // and vice versa, right to left.
        Collection rightAbbuts = collectAnchors(this.rightPane());
        iterator = rightAbbuts.iterator();
        while (iterator.hasNext()) {
            ChainItem rightId = (ChainItem) iterator.next();

            if (rightId.getItem().canRedo()) {
                continue;
            }

            ChainItem leftId = this.mapLeft(rightId);
            if (leftId.getItem().canRedo()) {
                continue;
            }

            pairs.put(leftId, rightId);
        }

        return pairs;
    }

    /**
     * @param view view to collect from; never <code>null</code>.
     * @return the blocks of the view's entries together with their neighbouring blocks, in order; never <code>null</code>.
     */
    @NotNull
    private Collection collectAnchors(@NotNull AbstractHistoryPanel view) {
        PositionIndex chain = view.getModel();

        Collection entries = view.getVisibleLines();
        // The LinkedHashSet drops neighbours shared by adjacent entries and keeps them in view
        // order.
        Set anchors = new LinkedHashSet(entries.size());

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            HistoryEntry entry = (HistoryEntry) iterator.next();

            ChainItem id = (ChainItem) entry.getValue();

            // The neighbours are included so that connectors are also drawn for blocks adjacent to
            // visible entries.
            ChainItem before = chain.firstOf(id);
            ChainItem after = chain.nextOf(id);

            if (before != null) {
                anchors.add(before);
            }
            anchors.add(id);
            if (after != null) {
                anchors.add(after);
            }
        }

        return anchors;
    }

    @Nullable
    protected abstract ConnectorControl getConnector();

    @NotNull
    protected abstract Color leftColor(@NotNull Undoable status);

    @NotNull
    protected abstract Color rightColor(@NotNull Undoable status);

    @NotNull
    protected abstract AbstractHistoryPanel leftPane();

    @NotNull
    protected abstract AbstractHistoryPanel rightPane();

    @NotNull
    protected abstract ChainItem mapLeft(@NotNull ChainItem id);

    @NotNull
    protected abstract ChainItem mapRight(@NotNull ChainItem id);

    /**
     * @return a string representation for debugging purposes.
     */
    @Override
    public String toString() {
        return ConnectorUpdater.class.getSimpleName() + " (" + this.name + ")";
    }
}
