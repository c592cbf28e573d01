package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A list of file status entries.
 */
public final class EntryList extends FileList {
    /** Empty instance. */
    public static final EntryList EMPTY = new EntryList(Collections.emptyList());

    private final StateSet states = new StateSet();


    public static EntryList of(List entries)
    {
        return new EntryList(entries);
    }

    /**
     * Constructs the object
     * @param files the files
     */
    public EntryList(Collection files) {
        super(files);
        // Every element must be a StatusEntry3, otherwise the cast throws.
        for(Iterator iter = files.iterator(); iter.hasNext(); )
        {
            StatusEntry3 entry = (StatusEntry3)iter.next();
            states.add(entry.getDescriptor());
        }

    }

    /**
     * Checks the states of the files in the list against the passed states.
     * @param set the states to check for
     * @return the result of the check
     */
    public boolean includesAny(Set set) {
        // Returns true if at least one given state is present, so an empty set gives false.
        return states.containsAny(set);
    }

    /**
     * Turns the filtered file changes into status entries, keeping their order.
     */
    public static EntryList fromSource(Selection selection, RefFilter filter)
    {
        List list = selection.filter(filter);
        List list1 = new ArrayList();
        Iterator iterator1 = list.iterator();
        do
        {
            if(!iterator1.hasNext())
                break;
            FileChange file = (FileChange)iterator1.next();
            StatusEntry3 item = new StatusEntry3(file.getStatus(), file.getStatusType());
            list1.add(item);
        } while(true);
        return of(list1);
    }

    /**
     * The changesets of the entries as the files chosen to be added: one per entry, or two when
     * the entry has a secondary.
     */
    public AddResult getIndex() {
        AddResult result = new AddResult();
        for(Iterator iter = getFiles().iterator(); iter.hasNext(); )
        {
            result.add(((StatusEntry3)iter.next()).getAll());
        }
        return result;
    }

}
