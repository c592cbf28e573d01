package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial extensions that some commands need; they must be enabled in the repository.
 */
public enum HgExtension {
    MQ("mq", "MQ"),
    REBASE("rebase", "Rebase"),
    SHELVE("shelve", "Shelve"),
    STRIP("strip", "Strip");

    /**
     * All extensions, in the order they are listed to the user.
     */
    public static final List<HgExtension> ALL = Collections.unmodifiableList(Arrays.asList(values()));

    @NotNull
    private final String name;
    @NotNull
    private final String displayName;

    HgExtension(@NotNull String name, @NotNull String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * The name under which Mercurial knows the extension.
     */
    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
