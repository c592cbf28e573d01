/*
 * Maps each commit's role to one of four integer weights fixed at construction: auxiliary, ahead,
 * behind and common. The two-commit overload returns 0 for every pair.
 */
package norterex;

class RelationWeights implements NodeIndexer<CommitEntry> {
    private final int auxiliaryWeight;
    private final int aheadWeight;
    private final int behindWeight;
    private final int commonWeight;

    public RelationWeights(int auxiliaryWeight, int aheadWeight, int behindWeight, int commonWeight) {
        this.auxiliaryWeight = auxiliaryWeight;
        this.aheadWeight = aheadWeight;
        this.behindWeight = behindWeight;
        this.commonWeight = commonWeight;
    }

    /**
     * Ignores both commits and always returns 0.
     */
    public int indexOf(CommitEntry first, CommitEntry second) {
        return 0;
    }

    // Incoming commits share the weight of commits that are behind.
    public int indexOf(CommitEntry commit) {
        CommitRole relationType = commit.getRole();
        if (relationType == CommitRole.AUXILIARY) {
            return this.auxiliaryWeight;
        } else if (relationType == CommitRole.AHEAD) {
            return this.aheadWeight;
        } else if (relationType != CommitRole.BEHIND && relationType != CommitRole.INCOMING) {
            if (relationType == CommitRole.COMMON) {
                return this.commonWeight;
            } else {
                throw new RegistrationException();
            }
        } else {
            return this.behindWeight;
        }
    }
}
