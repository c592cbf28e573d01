package norterex;

public interface EditorDelegate2 {
    void visit(Repository3 git, GitRef ref);
    /**
     * Unlike visit, this call carries a base commit and a finish flag.
     */
    void visitWithBase(Repository3 git, GitRef ref, CommitHash base, boolean finish);
}
