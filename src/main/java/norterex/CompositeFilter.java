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

    public CompositeFilter() {
        filters = new ArrayList();
    }

    @Override
    protected boolean matchesLocal( BranchBinding binding, String path, boolean acceptCreate) {
        for (Iterator it = filters.iterator(); it.hasNext(); ) {
            EditFlag filter = (EditFlag)it.next();
            if (filter.matchesLocal(binding, path, acceptCreate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matchesRemote( BranchBinding binding, String path, boolean acceptCreate) {
        for (Iterator it = filters.iterator(); it.hasNext(); ) {
            EditFlag filter = (EditFlag)it.next();
            if (filter.matchesRemote(binding, path, acceptCreate)) {
                return true;
            }
        }
        return false;
    }

    public boolean addFilter(EditFlag filter) {
        return filters.add(filter);
    }
}
