/*
 * Diff visitor whose callbacks do nothing, backing DiffVisitor.NOOP.
 */
package norterex;

final class NoopVisitor implements DiffVisitor {
    @Override
    public void visit( Archive diff ) {
    }

    @Override
    public void visitLeave( Archive look ) {
    }
}
