/*
 * A branch item is a root ref when the graph list holds its branch, or when the item is the head
 * and the list holds BranchName.head.
 */
package norterex;

public class RootRefChecker implements RootRefFilter<BranchListItem, GraphCommitList> {
    public RootRefChecker() {
    }

    @Override
    public boolean isRootRef(BranchListItem ref, GraphCommitList graphList) {
        return graphList.containsRef(ref.getBranch()) || ref.isHead() && graphList.containsRef(BranchName.head);
    }
}
