/*
 * Caches an auxiliary ref for each ref, which can be null, and keeps a most-recent-first list of
 * the auxiliary refs it has stored. resolve fills the cache on first use from a GitFlowConfig, and
 * putRef is the only path that updates both collections. writeTo and readFrom persist the two
 * collections as string collections plus one "ref.<name>" string per cached ref.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefHistory implements Persistable {
    /**
     * Most recent first, no duplicates, at most 10 entries; only putRef adds to it.
     */
    private final List lastAuxiliaryRefs = new ArrayList();
    /**
     * A key can map to null, so containsRef and getRef answer different questions.
     */
    private final Map refs = new HashMap();

    // Remembers, per ref, the base ref on the origin remote (develop for feature branches, master for hotfix branches).
    @Nullable
    public static BranchName resolve(@NotNull RefHistory history, @Nullable BranchName ref, @Nullable GitFlowConfig gitFlowConfig) {
        // A null ref stands for head, so the result is cached under BranchName.head.
        if (ref == null) {
            ref = BranchName.head;
        }

        // If the ref is already cached or there is no config, the stored value is returned. For a
        // ref that was never cached this is null.
        if (!history.containsRef(ref) && gitFlowConfig != null) {
            BranchName baseRef;
            if (gitFlowConfig.isFeatureBranch(ref)) {
                baseRef = gitFlowConfig.getDevelopRef();
            } else {
                // A ref that is neither a feature nor a hotfix branch returns null without being
                // cached, so the next call checks it again.
                if (!gitFlowConfig.isHotfixBranch(ref)) {
                    return null;
                }

                baseRef = gitFlowConfig.getMasterRef();
            }

            // The base keeps its bare name but moves under the origin remote's description. A null
            // base skips this step and is cached as null.
            if (baseRef != null) {
                NamedItem remote = gitFlowConfig.getOriginRemote();
                baseRef = BranchName.remoteBranch(remote.getDescription(), baseRef.bareNameInRemote());
            }

            // Going through putRef also moves the base to the front of lastAuxiliaryRefs.
            history.putRef(ref, baseRef);
            return baseRef;
        } else {
            return history.getRef(ref);
        }
    }

    public boolean containsRef(@NotNull BranchName ref) {
        return this.refs.containsKey(ref);
    }

    @Nullable
    public BranchName getRef(@NotNull BranchName ref) {
        return (BranchName)this.refs.get(ref);
    }

    public void putRef(@NotNull BranchName ref, @Nullable BranchName auxiliaryRef) {
        if (auxiliaryRef != null) {
            // Removing before inserting keeps one entry per ref: with [A, B], putting B gives [B,
            // A].
            this.lastAuxiliaryRefs.remove(auxiliaryRef);
            this.lastAuxiliaryRefs.add(0, auxiliaryRef);

            // Trims from the end, so the oldest entries beyond 10 are dropped.
            while(this.lastAuxiliaryRefs.size() > 10) {
                this.lastAuxiliaryRefs.remove(this.lastAuxiliaryRefs.size() - 1);
            }
        }

        // Stored even when auxiliaryRef is null, so containsRef then reports the ref as resolved.
        this.refs.put(ref, auxiliaryRef);
    }

    @NotNull
    public List getLastAuxiliaryRefs() {
        return Collections.unmodifiableList(this.lastAuxiliaryRefs);
    }

    @NotNull
    private static List toNames(Collection branchNames) {
        List names = new ArrayList();
        Iterator iterator = branchNames.iterator();

        while(iterator.hasNext()) {
            BranchName branchName = (BranchName)iterator.next();
            names.add(branchName.refName());
        }

        return names;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        writer.putCollection("lastAuxiliaryRefs", toNames(this.lastAuxiliaryRefs));
        // Keys are sorted so the written order does not depend on HashMap iteration.
        List sortedRefs = CollectionUtils.sortedCopy(this.refs.keySet(), NaturalPathComparator.INSTANCE);
        writer.putCollection("refs", toNames(sortedRefs));
        Iterator iterator = sortedRefs.iterator();

        while(iterator.hasNext()) {
            BranchName ref = (BranchName)iterator.next();
            BranchName auxiliaryRef = (BranchName)this.refs.get(ref);
            // A null value records a ref cached without an auxiliary ref; readFrom turns it back
            // into a null map entry.
            writer.putString("ref." + ref.refName(), auxiliaryRef != null ? auxiliaryRef.refName() : null);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Both collections are cleared, so a read replaces the current state instead of merging
        // into it.
        this.lastAuxiliaryRefs.clear();
        Iterator iterator = reader.getCollection("lastAuxiliaryRefs", new ArrayList()).iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            this.lastAuxiliaryRefs.add(BranchName.of(name));
        }

        this.refs.clear();
        iterator = reader.getCollection("refs", new ArrayList()).iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            // Reads the value under the same "ref.<name>" key that writeTo used; a missing key
            // gives null.
            String auxiliaryName = reader.getString("ref." + name, (String)null);
            this.refs.put(BranchName.of(name), auxiliaryName != null ? BranchName.of(auxiliaryName) : null);
        }
    }
}
