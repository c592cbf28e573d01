/*
 * Works out, for each target commit, which refs can reach it. Every distinct ref gets one bit, and
 * bit masks are pushed from commits that carry refs toward their first parents during a graph
 * walk. The masks live in a map keyed by commit id and are dropped once their commit is processed.
 * A target records its set bits as refs instead of passing them on.
 */
package norterex;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bit mask-based algorithm to determine reachability of refs
 */
public class Reachability
{
    public static FileSet computeReachableRefs(
        final Set targetIds, FileSet refs, GraphWalker walker)
    {
        // assign bit index
        final Map branchToBit = new HashMap();
        // Bit numbers follow first appearance across the ref sets, so a ref on several commits
        // keeps one bit; for example, refs {A,B} then {B,C} give A=0, B=1, C=2.
        int bits = 0;
        for (Object id : refs.keySet())
        {
            Set idRefs = refs.get((TextSource2) id);
            for (Object ref : idRefs)
            {
                if (!branchToBit.containsKey(ref))
                {
                    branchToBit.put(ref, bits);
                    bits += 1;
                }
            }
        }

        // walk backwards
        final Map bitsets = new HashMap();
        final FileSet result = FileSet.create();
        final int count = bits;
        walker.visitWithShallow(
            refs.keySet(),
            new NodeProcessor()
            {
                @Override
                public boolean process(HistoryNode node)
                {
                    HashedObjectId id = node.getNode();
                    BitSet map = getOrCreateBitMask(id, bitsets, count);

                    Set branches = refs.get(id);
                    for (Object ref : branches)
                    {
                        Integer bit = (Integer) branchToBit.get(ref);
                        map.set(bit);
                    }

                    if (targetIds.contains(id))
                    {
                        Set reachable = new HashSet();

                        for (Object ref : branchToBit.keySet())
                        {
                            int bit = (Integer) branchToBit.get(ref);
                            if (map.get(bit))
                            {
                                reachable.add(ref);
                            }
                        }

                        result.putAll(id, reachable);
                    }
                    else
                    {
                        // Only the first parent inherits the mask. The bits that reach a node are
                        // complete only if the walker visits every child before its parent; for
                        // example, A on c3, then c2 carrying B, then target c1 gives c1 the refs
                        // {A, B}.
                        HashedObjectId[] parentIds = node.getParents();
                        if (parentIds.length > 0){
                            BitSet parentMap = getOrCreateBitMask(parentIds[0], bitsets, count);
                            parentMap.or(map);
                        }
                    }

                    // Removing the mask once it is used limits memory to commits that are still
                    // pending.
                    bitsets.remove(id);
                    return true;
                }
            });

        return result;
    }

    private static BitSet getOrCreateBitMask(TextSource2 id, Map bitsets, int size)
    {
        BitSet mask = (BitSet)bitsets.get(id);
        if (mask == null)
        {
            mask = new BitSet(size);
            bitsets.put(id, mask);
        }
        return mask;
    }
}
