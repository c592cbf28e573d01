package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The stored account of a Codebase hosting server, as older settings kept it.
 */
public interface CodebaseSettings {
    @Nullable
    String getDomain();

    @Nullable
    String getUserName();

    @Nullable
    String getPath();

    void setName(@Nullable String name);

    void setLabel(@Nullable String label);
}
