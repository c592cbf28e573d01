/*
 * Runs several command sources one after another as a single command. getKeys unions the keys of
 * all parts, so a key shared by two parts appears once. run casts its untyped factory to
 * EnvironmentFactory and delegates to execute. execute gives each part its own slice of the
 * progress monitor in array order and gathers the non-null results into a CompositeResult, which
 * replays them later.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompositeOperation implements CommandSource
{

    /**
     * Parts in execution order. The varargs array is stored as passed; zero parts is allowed and
     * yields empty keys and an empty result list.
     */
    private final CommandSource[] operations;

    public CompositeOperation(CommandSource ... operations)
    {
        this.operations = operations;
    }

    @Override
    @NotNull
    public Set getKeys()
    {
        Set repositories = new HashSet();
        CommandSource[] operations = this.operations;
        for (CommandSource operation : operations)
        {
            // Each part's keys go into one HashSet, so their order is not kept and duplicates
            // collapse.
            repositories.addAll(operation.getKeys());
        }

        return repositories;
    }

    @Nullable
    public EdtResult execute(@NotNull EnvironmentFactory factory, @NotNull OutputLineSink sink,
        @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException
    {
        if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (sink == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else if (changeListener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        else if (monitor == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        else if (token == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            List results = new ArrayList();
            int operationIndex = 0;
            CommandSource[] operations = this.operations;
            for (CommandSource operation : operations)
            {
                // Passes the index and the total count to RangedProgressMonitor.subRangeStarted;
                // with three parts the calls get (0,3), (1,3) and (2,3). The post-increment
                // advances even when a part returns null. An exception from any part propagates
                // here and skips the parts after it.
                EdtResult result = operation.run(factory, sink, changeListener, RangedProgressMonitor.subRangeStarted(monitor,
                    operationIndex++, this.operations.length), token);
                // Null results are dropped, so the composite replays only the parts that produced
                // something.
                if (result != null)
                {
                    results.add(result);
                }
            }

            // A new composite is returned even when every part returned null, so this path never
            // yields null.
            return new CompositeResult(this, results);
        }
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull Object factory, @NotNull OutputLineSink sink,
        @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException
    {
        if (factory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (sink == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else if (changeListener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        else if (monitor == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        else if (token == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        else
        {
            // The cast throws ClassCastException if the caller passes any other factory type.
            return execute((EnvironmentFactory) factory, sink, changeListener, monitor, token);
        }
    }
}
