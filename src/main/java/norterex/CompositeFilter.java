package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bundles multiple EditFlag instances, returning true iff any of the
 * contained filters does.
 */
public class CompositeFilter extends EditFlag {
    /**
     * Filters are checked in the order added; the first match ends the check. An empty composite
     * matches nothing.
     */
    private final List filters;

    /**
     * How many entries deep the editor drive is inside an entry that was filtered out.
     */
    private int skipDepth;

    public CompositeFilter() {
        filters = new ArrayList();
    }

    @Override
    protected boolean matchesFile( BranchBinding binding, String path, boolean acceptCreate) {
        for (Iterator it = filters.iterator(); it.hasNext(); ) {
            EditFlag filter = (EditFlag)it.next();
            if (filter.matchesFile(binding, path, acceptCreate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matchesDir( BranchBinding binding, String path, boolean acceptCreate) {
        for (Iterator it = filters.iterator(); it.hasNext(); ) {
            EditFlag filter = (EditFlag)it.next();
            if (filter.matchesDir(binding, path, acceptCreate)) {
                return true;
            }
        }
        return false;
    }

    public boolean addFilter(EditFlag filter) {
        return filters.add(filter);
    }

    /**
     * True while the drive is inside a filtered-out entry, so nothing below it gets through.
     */
    public boolean isEmpty() {
        return skipDepth > 0;
    }

    public void enterSkip() {
        skipDepth++;
    }

    public void leaveSkip() {
        skipDepth--;
    }
}
