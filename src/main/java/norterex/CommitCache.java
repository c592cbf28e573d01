package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.SneakyThrows;

/**
 * The commits parsed for a log, kept between refreshes; dropped when the repository's shallow
 * commits change, because these cut the parents of the commits.
 */
public class CommitCache {
    private final Map<TextSource2, CachedCommit> commits = new HashMap<>();
    private Set<ObjectId> shallowCommits = Collections.emptySet();

    @Nullable
    public synchronized CachedCommit get(@NotNull TextSource2 key) {
        return commits.get(key);
    }

    public synchronized void put(@NotNull TextSource2 key, @NotNull CachedCommit commit) {
        commits.put(key, commit);
    }

    @SneakyThrows
    public synchronized void refreshShallow(@NotNull ObjectReader reader, boolean shallow) {
        Set<ObjectId> current = shallow ? reader.getShallowCommits() : Collections.emptySet();
        if (!current.equals(shallowCommits)) {
            commits.clear();
            shallowCommits = current;
        }
    }
}
