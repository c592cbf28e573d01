/*
 * Orders the refs reachable from a RevisionSet through RevisionLinks so that each ref comes after
 * the links it depends on. create walks that closure depth-first into a post-order list, and
 * deduplicated collapses runs of the same ref. getDependencies asks the same RevisionLinks for a
 * ref's direct links.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * Revision refs listed in depth-first order of their dependencies.
 */
public class PushSchedule {
    private final List entries;
    private final RevisionLinks resolver;

    @NotNull
    public static PushSchedule create(@NotNull RevisionSet source, @NotNull RevisionLinks links) {
        final List list = collectClosure(source.all(), links);
        @NotNull PushSchedule dependencyGraph2 = new PushSchedule(list, links);
        return dependencyGraph2;
    }

    public PushSchedule(@NotNull List entries, RevisionLinks resolver) {
        this.entries = entries;
        this.resolver = resolver;
    }

    /** In the order of traverse (Depth-First). */
    public List getEntries() {
        return entries;
    }

    @NotNull
    public PushSchedule deduplicated() {
        final List list = dedupeConsecutive(getEntries());
        @NotNull PushSchedule graph3 = new PushSchedule(list, this.resolver);
        return graph3;
    }

    public Collection getDependencies(RefWithSkip ref) {
        return resolver.linksOf(ref);
    }

    /**
     * A ref stays on the stack until none of its links still needs a job. Example with A linking
     * to B and B linking to nothing: B is pushed, found to be a leaf and added, then A sees B
     * covered and is added, giving B, A.
     */
    @NotNull
    private static List collectClosure(@NotNull Collection refs, @NotNull RevisionLinks links) {
        final List jobs = new ArrayList();
        final Stack<RefWithSkip> stack = new Stack<RefWithSkip>();

        for (RefWithSkip ref : (Collection<RefWithSkip>) refs) {
            stack.push(ref);

            while (stack.size() > 0) {
                RefWithSkip rs = stack.peek();
                boolean found = false;
                for (RefWithSkip e : (Collection<RefWithSkip>) links.linksOf(rs)) {
                    // NB: collect non-blocked paths only
                    if (containsNewer(jobs, e))
                        continue;

                    found = true;
                    stack.push(e);
                }

                if (!found) { // leaf found
                    // A ref can be reached again by several paths, so it is added only when no job
                    // for it has an equal or lower skip.
                    if (!containsNewer(jobs, rs)) jobs.add(rs);
                    stack.pop();
                }
            }
        }

        return jobs;
    }

    /**
     * @param list - deep listing of nodes
     * @param ref  - current node
     * @return true if the list holds an entry with the same ref and a skip not greater than the one of {@code ref}.
     */
    private static boolean containsNewer(@NotNull List list, @NotNull RefWithSkip ref) {
        for (RefWithSkip entry : (List<RefWithSkip>) list) {
            if (entry.getRef().equals(ref.getRef()) && entry.getSkip() <= ref.getSkip()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the last entry of each run of equal refs. For refs x, x, y the result is the second x
     * then y; equal refs that are not adjacent both stay.
     */
    @NotNull
    private static List dedupeConsecutive(@NotNull List list) {
        RefWithSkip prev = null;
        final List result = new ArrayList();
        for (Object ob : list) {
            RefWithSkip curr = (RefWithSkip) ob;
            if (prev != null && !prev.getRef().equals(curr.getRef()))
                result.add(prev);
            prev = curr;
        }

        if (prev != null) result.add(prev);

        return result;
    }
}
