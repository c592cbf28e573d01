/*
 * Captures a repository state for change detection: the dirstate branch, the head revision, the
 * branches with their heads, and an exclusion set built from the enabled extensions. create reads
 * these values from a repository, and the constructor sorts the branches by name so that equals
 * can compare them position by position. equals and hashCode let callers tell whether two
 * snapshots describe the same state.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusSnapshot {

    private final RefName source;

    private final TextSource2 options;

    /**
     * Sorted by branch name at construction, and equals relies on this order.
     */
    private final List entries;

    private final ExcludeSet config;

    public static StatusSnapshot create(HgRepository repository) {
        ExcludeSet exclude = ExcludeSet.of(EnabledExtensions.load(repository));
        return new StatusSnapshot(repository.getDirstateBranch(), repository.getHeadRevision(), repository.getLockManager(), exclude);
    }

    /**
     * ref and config may be null; list and exclude must not be.
     */
    public StatusSnapshot(@Nullable RefName ref, @Nullable TextSource2 config, @NotNull BranchList list, @NotNull ExcludeSet exclude) {
        source = ref;
        options = config;
        this.config = exclude;
        entries = CollectionUtils.sortedCopy(list.getBranches(), new EntryComparator(this));
    }

    /**
     * XORs the hashes of the branch ref, the head revision, each branch name and each head target.
     * Because XOR ignores order, the result does not depend on head order, which matches equals.
     * The exclusion set is left out, and equal snapshots still hash alike.
     */
    public int hashCode() {
        int result = 0;
        if (source != null) {
            result = source.hashCode();
        }

        if (options != null) {
            result ^= options.hashCode();
        }

        Iterator entries = this.entries.iterator();

        while(entries.hasNext()) {
            BranchInfo branch = (BranchInfo)entries.next();
            result ^= branch.getName().hashCode();
            Iterator heads = branch.getHeads().iterator();

            while(heads.hasNext()) {
                BranchHead head = (BranchHead)heads.next();
                result ^= head.getTarget().hashCode();
            }
        }

        return result;
    }

    public boolean equals(Object obj) {
        // Only objects of exactly this class can compare equal, so a subclass instance never does.
        if (obj != null && obj.getClass() == StatusSnapshot.class) {
            StatusSnapshot other = (StatusSnapshot)obj;
            if (!Objects.equals(source, other.source)) {
                return false;
            } else if (!Objects.equals(options, other.options)) {
                return false;
            } else if (entries.size() != other.entries.size()) {
                return false;
            } else {
                // Branches are compared pairwise at the same index, which works because both lists
                // were sorted by name.
                for(int i = 0; i < entries.size(); ++i) {
                    BranchInfo entry = (BranchInfo)entries.get(i);
                    BranchInfo o = (BranchInfo)other.entries.get(i);
                    if (!Objects.equals(entry.getName(), o.getName())) {
                        return false;
                    }

                    // Heads are matched by ref, independent of their order.
                    Map heads = new HashMap();
                    Iterator heads1 = o.getHeads().iterator();
                    while(heads1.hasNext()) {
                        BranchHead head = (BranchHead)heads1.next();
                        heads.put(head.getTarget(), head);
                    }

                    // Each head of this branch must remove a head with the same target from the
                    // other branch's map, and the two heads must agree on revision number and on
                    // the inactive and closed flags.
                    heads1 = entry.getHeads().iterator();
                    while(heads1.hasNext()) {
                        BranchHead head1 = (BranchHead)heads1.next();
                        BranchHead head2 = (BranchHead)heads.remove(head1.getTarget());
                        if (head2 == null) {
                            return false;
                        }

                        if (head1.getRevisionNumber() != head2.getRevisionNumber()) {
                            return false;
                        }

                        if (head1.isInactive() != head2.isInactive()) {
                            return false;
                        }

                        if (head1.isClosed() != head2.isClosed()) {
                            return false;
                        }
                    }

                    // Leftover heads mean the other branch has a target that this branch lacks;
                    // for example, heads {x} against {x, y} leave y behind and give false.
                    if (heads.size() > 0) {
                        return false;
                    }
                }

                // The exclusion sets are compared last, and only after every branch has matched.
                return Objects.equals(config, other.config);
            }
        } else {
            return false;
        }
    }
}
