/*
 * Holds the checked-out branch and the upstream links between local branches and the branches they
 * track, indexed both ways: each local maps to one upstream, and each upstream maps to the set of
 * locals following it. addUpstream fills both maps together, and the other methods only read them.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
Information on current branch.
 */
public final class BranchTracking
{
    private final Map upstreams;
    private final Map downstreams;
    private final BranchName currentBranch;

    public BranchTracking(@NotNull BranchName currentBranch1)
    {
        this.upstreams = new HashMap();
        this.downstreams = new HashMap();
        this.currentBranch = currentBranch1;
    }

    @NotNull
    public BranchName getCurrentBranch()
    {
        return currentBranch;
    }

    public void addUpstream(BranchName local, BranchName upstream)
    {
        // Pairs failing either check are dropped without error, so neither map records them.
        if (!local.isBranch() || !upstream.isRemoteTracking(true))
        {
            return;
        }

        this.upstreams.put(local, upstream);

        // The set is created on first use, so locals tracking the same upstream share one set.
        Set downstreams = (Set)this.downstreams.get(upstream);
        if (downstreams == null)
        {
            downstreams = new CommitSet();
            this.downstreams.put(upstream, downstreams);
        }
        downstreams.add(local);
    }

    @Nullable
    public BranchName getUpstream(BranchName of)
    {
        return (BranchName) this.upstreams.get(of);
    }

    @Nullable
    public Set getDownstreams(BranchName of)
    {
        return (Set) this.downstreams.get(of);
    }

    public boolean hasDownstreams(BranchName of)
    {
        Set downstream = (Set) this.downstreams.get(of);
        return downstream != null && downstream.size() > 0;
    }
}
