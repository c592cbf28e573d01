/*
 * Visitor that appends every visited Option to a list in visit order and never reports done, so a
 * walk runs through all options; ObjectStoreWriter uses it to gather a path's attributes before
 * filtering.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class OptionCollector implements Visitor{
    @NotNull
    private final List entries;

    public OptionCollector(){
        this.entries = new ArrayList();
    }

    @NotNull
    public List getEntries(){
        List entries1 = this.entries;
        if (entries1 == null){
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return entries1;
    }

    public void visit(Option entry){
        entries.add(entry);
    }

    public boolean isDone(){
        return false;
    }
}
