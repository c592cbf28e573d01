/*
 * Environment with no variables, no files and no name, built on the immutable empty map and list
 * from Collections, so callers cannot add to what it returns.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Backs ToolEnvironment.EMPTY, the shared instance for runs that have no surrounding environment.
 */
final class EmptyToolEnvironment implements ToolEnvironment
{
    @Override
    @NotNull
    public Map getVariables()
    {
        return Collections.emptyMap();
    }

    @Override
    @Nullable
    public String getName()
    {
        return null;
    }

    @Override
    @NotNull
    public Collection getFiles()
    {
        return Collections.emptyList();
    }
}
