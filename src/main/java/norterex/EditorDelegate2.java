/*
 * Visitor over a ref, optionally with a base commit and a finish flag.
 */
package norterex;

public interface EditorDelegate2 {
    void visit(GitSvnRepository git, GitRef ref);
    void visitWithBase(GitSvnRepository git, GitRef ref, CommitHash base, boolean finish);
}
