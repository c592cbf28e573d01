/*
 * Base for named settings whose formatter is taken from a date format source once, at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNamedSetting extends NamedSetting {
    protected AbstractNamedSetting(@NotNull String name, @NotNull DateFormatSource dateFormatSource)
    {
        super(name, dateFormatSource.getFormatter());
    }
}
