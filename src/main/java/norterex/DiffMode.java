/*
 * Named constants for the three diff pairings between working tree, index and HEAD, each with an
 * encoded key and a display label.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DiffMode extends NamedConstant<DiffMode> {

    public static final DiffMode workingTreeVsIndex = new DiffMode("working-tree-vs-index", "Index vs. Working Tree");
    public static final DiffMode workingTreeVsHead = new DiffMode("working-tree-vs-head", "HEAD vs. Working Tree");
    public static final DiffMode indexVsHead = new DiffMode("index-vs-head", "HEAD vs. Index");

    /**
     * Read-only list of the three modes in declaration order; a new mode is missing from this list
     * unless it is added here too.
     */
    public static final List<DiffMode> values =
        Collections.unmodifiableList(Arrays.asList(workingTreeVsIndex, workingTreeVsHead, indexVsHead));

    private final String label;

    /**
     * Private, so the three constants above are the only instances; the encoded string goes to
     * NamedConstant.
     */
    private DiffMode(String encoded, String label) {
        super(encoded);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
