/*
 * Groups several EdtResult values into one. runInEdt runs each stored task in list order with the
 * same dialog parent; an empty list does nothing.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CompositeCompareTask implements EdtResult {

    final List tasks;

    CompositeCompareTask(List tasks) {
        this.tasks = tasks;
    }

    @Override
    public void runInEdt(@NotNull DialogParent r) {
        assert r != null;
        
        for (Iterator iterator = this.tasks.iterator(); iterator.hasNext();) {
            EdtResult i = (EdtResult) iterator.next();
            i.runInEdt(r);
        }
    }

}
