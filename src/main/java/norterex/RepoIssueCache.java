/*
 * Holds PushOptions in a HashMap keyed by each entry's getRemote() value, so putting options with
 * an equal key replaces the earlier ones; lookups take a RepositoryRoot, and the optional
 * JiraPushSupport owner is only stored and returned.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoIssueCache {
    @Nullable
    private final JiraPushSupport owner;
    private final Map entries;

    public RepoIssueCache(@Nullable JiraPushSupport owner) {
        super();
        this.owner = owner;
        this.entries = new HashMap();
    }

    @NotNull
    public Set getKeys() {
        // keySet returns a live view of the map, so later puts show up in it and removals through
        // it delete entries.
        Set set = this.entries.keySet();
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return set;
    }

    @Nullable
    public PushOptions getEntry(@NotNull RepositoryRoot repo) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return (PushOptions)this.entries.get(repo);
    }

    public void put(@NotNull PushOptions options) {
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.entries.put(options.getRemote(), options);
    }

    @Nullable
    public JiraPushSupport getOwner() {
        return this.owner;
    }
}
