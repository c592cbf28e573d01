/*
 * Registry of DockTreeNode objects keyed by SourcedPath, built up by add and then frozen by
 * validate. add reuses the first Commit seen for a path and numbers nodes in creation order. link
 * and reparent wire parent relations between registered nodes. validate freezes the registry,
 * requires a node for the source value, and optionally cross-checks every child line's counterpart
 * and change references against snapshots of each node's children.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ConstantConditions")
public final class Node2<A, B, C> {
    private final boolean readOnly;
    private final boolean lenient;
    private final Charset charset;
    private final AnchoredValue source;
    /**
     * SourcedPath to DockTreeNode, with at most one node per path.
     */
    private final Map nodes;
    /**
     * First Commit recorded for each path; later adds for that path use it instead of their own.
     */
    private final Map canonicalDefinitions;
    private boolean frozen;
    /**
     * Three independent counters: serial feeds nextSerial, counter feeds nextIndex, indexCounter
     * numbers nodes made by add; each starts at zero.
     */
    private long serial;
    private int counter;
    private int indexCounter;

    public Node2(final boolean readOnly, final boolean lenient, final Charset charset, final @NotNull AnchoredValue source) {
        super();
        this.readOnly = readOnly;
        this.lenient = lenient;
        this.charset = charset;
        this.source = source;

        nodes = new HashMap();
        canonicalDefinitions = new HashMap();
    }

    public @NotNull ChainLink getRoot() {
        return source.getAnchor();
    }

    public @NotNull AnchoredValue getSource() {
        return source;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isLenient() {
        return lenient;
    }

    public Charset getCharset() {
        return charset;
    }

    public long nextSerial() {
        // Post-increment, so the first call returns 0 and the next returns 1.
        return serial++;
    }

    public @Nullable DockTreeNode find(final @NotNull SourcedPath path) {
        return (DockTreeNode) nodes.get(path);
    }

    public @NotNull DockTreeNode require(final @NotNull SourcedPath path) {
        return Checks.checkNotNull(find(path));
    }

    public DockTreeNode add(@NotNull Commit node, final boolean isMerge, final boolean abbreviated) {
        final SourcedPath path = node.getSourcedPath();

        // canonicalDefinitions is written before the checks below, so the commit is recorded even
        // when those checks reject the add.
        final Commit otherNode = (Commit) canonicalDefinitions.get(path);
        if (otherNode == null) {
            canonicalDefinitions.put(path, node);
        } else {
            node = otherNode;
        }
        Checks.check(!nodes.containsKey(path));
        Checks.check(!frozen);
        // Post-increment gives the first added node index 0, the second index 1, and so on in add
        // order.
        final DockTreeNode lightNode = new DockTreeNode(node, this, isMerge, indexCounter++, abbreviated);
        nodes.put(path, lightNode);
        return lightNode;
    }

    public void link(final @NotNull DockTreeNode node, final @Nullable DockTreeNode parentNode, final boolean isMerging) {
        node.setParentNode(parentNode, isMerging);
    }

    public void reparent(final @NotNull DockTreeNode child, final @NotNull DockTreeNode parent) {
        parent.addDependent(child);

        // Walks from child upward through visible parents, pointing each one's parent link at
        // parent, until getVisibleParent returns null.
        for (DockTreeNode node = child; node != null; node = node.getVisibleParent(false)) {
            node.setParentLink(parent);
        }
    }

    public boolean validate(final boolean exhaustively) {
        // Freezing happens before any check, so validate runs once; a second call or a later add
        // fails its frozen check.
        Checks.check(!frozen);
        frozen = true;

        // The source's value is used as a path key and must map to a registered node.
        Checks.check(null != nodes.get(source.getValue()));

        // Non-exhaustive validation stops after the freeze and root check.
        if (!exhaustively) {
            return true;
        }

        final Map parentChildren = new HashMap();

        {
            // Snapshots each node's children into a set so the membership tests below are lookups
            // rather than list scans.
            for (final Object object : nodes.keySet()) {
                SourcedPath sourcedPath = (SourcedPath) object;
                final DockTreeNode lightNode = (DockTreeNode) nodes.get(sourcedPath);
                parentChildren.put(lightNode, new HashSet(lightNode.getChildrenView()));
            }

            for (final Object mapKey : nodes.keySet()) {
                SourcedPath path = (SourcedPath) mapKey;

                final DockTreeNode node = (DockTreeNode) nodes.get(path);
                // Each child line must be fully populated and not deleted.
                for (int i = 0; i < node.getChildCount(); i++) {
                    final FileLine line = node.getChild(i);
                    Checks.check(line.hasContent());
                    Checks.check(line.hasPosition());
                    Checks.check(line.hasKey());
                    Checks.check(line.hasOwner());
                    Checks.check(line.hasIndex());
                    Checks.check(!line.isDeleted());

                    final FileLine previous = line.getPreviousCounterpart();
                    final FileLine next = line.getNextCounterpart();
                    final DockTreeNode previousChild = line.getCounterpartNodes();

                    // A previous counterpart must be among the children of the line's counterpart
                    // node.
                    if (previous != null) {
                        Checks.checkNotNull(previousChild);
                        Checks.check(((Set) parentChildren.get(previousChild)).contains(previous));
                    }
                    // A next counterpart also requires a previous one, and both must belong to the
                    // same counterpart node.
                    if (next != null) {
                        Checks.checkNotNull(previousChild);
                        Checks.checkNotNull(previous);
                        Checks.check(((Set) parentChildren.get(previousChild)).contains(next));
                    }

                    final FileLine left = line.getChangeStart();
                    final FileLine right = line.getChangeEnd();
                    final DockTreeNode rightChild = line.getChangeNodes();

                    // Change start and end must both belong to the change node's children; the end
                    // is checked only when a start exists.
                    if (left != null) {
                        Checks.checkNotNull(rightChild);
                        Checks.check(((Set) parentChildren.get(rightChild)).contains(left));
                        Checks.check(((Set) parentChildren.get(rightChild)).contains(right));
                    }
                }
            }
        }

        // Every return gives true, so the result itself carries no failure signal.
        return true;
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Independent of indexCounter, so these values do not match the indexes add gives nodes.
     */
    public int nextIndex() {
        return counter++;
    }
}
