/*
 * Callback pair for diff walks, with a shared do-nothing instance.
 */
package norterex;

public interface DiffVisitor {
    public static final DiffVisitor NOOP = new NoopVisitor();

    void visit( Archive diff ) throws GitException;

    void visitLeave( Archive diff ) throws IssueException;
}
