/*
 * Replays the results gathered by CompositeOperation: runInEdt calls runInEdt on each stored
 * result in list order, passing the same dialog parent to each.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CompositeResult implements EdtResult
{

    final List results;

    final CompositeOperation operation;

    CompositeResult(CompositeOperation operation, List results)
    {
        this.operation = operation;
        this.results = results;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            // An exception from one result stops the remaining results from running.
            Iterator iter = results.iterator();
            while (iter.hasNext())
            {
                EdtResult r = (EdtResult) iter.next();

                r.runInEdt(parent);
            }

        }
    }
}
