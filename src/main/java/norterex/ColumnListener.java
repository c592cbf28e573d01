package norterex;

/**
 * Notified of column changes: told which kind of annotation column is chosen now.
 */
public interface ColumnListener {
    void visitChangesSince(ChangesSinceColumn column);

    void visitAge(AgeColumn column);

    void visitAuthor(AnnotateAuthorColumn column);
}
