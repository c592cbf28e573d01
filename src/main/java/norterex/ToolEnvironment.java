/*
 * Contract for what a tool run can see: variables, files and an optional name.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolEnvironment
{
    /**
     * Shared instance for the case with no variables, no files and no name.
     */
    ToolEnvironment EMPTY = new EmptyToolEnvironment();

    @NotNull
    Map getVariables();

    @NotNull
    Collection getFiles();

    @Nullable
    String getName();
}
