/*
 * Base class that holds a GitRepositoryHandle and a shared logger; getRepository calls
 * requireValid on the handle each time before returning it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class WalkerBase {
    public static final Logger2 log = LoggerFactory.getLogger("norterex.operation.jgit");
    private final GitRepositoryHandle repository;

    public WalkerBase(@NotNull GitRepositoryHandle repository) {
        this.repository = repository;
    }

    protected GitRepositoryHandle getRepository() {
        repository.requireValid();
        return repository;
    }
}
