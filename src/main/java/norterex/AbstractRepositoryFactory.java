/*
 * Hands out one repository per git directory at a time, and queues requesters by a priority number
 * where lower values go first. openWithPriority registers a LockWaiter in the directory's
 * LockState, waits until it may take the holder slot, then calls the subclass's createRepository.
 * release calls closeRepository, clears the holder and wakes the waiters. openRepos maps a
 * directory to its LockState, and openStacks maps a repository to the stack captured when it was
 * opened; both are guarded by the openRepos monitor, which is taken before a LockState monitor
 * whenever both are held.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRepositoryFactory implements PoolingRepositoryManager {
  /**
   * When the repository.pool.debug system property is true, each request, lock and release is
   * logged with a fresh Exception, so the caller's stack appears in the log.
   */
  private static final boolean DEBUG = SystemProps.getBooleanProperty("repository.pool.debug", false);
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository.pool");
  private final Map openRepos = new HashMap();
  private final Map openStacks = new HashMap();
  /**
   * Null until closeAll first runs; after that it holds every repository closeAll released, so a
   * later release or lockOwner on one of them passes the check instead of throwing
   * RegistrationException.
   */
  private Set disposedRepos;

  protected abstract FileRepository2 createRepository(File gitDir);

  protected abstract void closeRepository(FileRepository2 repository);

  @NotNull
  public final FileRepository2 open(@NotNull File gitDir) {
    final FileRepository2 repository = this.openWithPriority(gitDir, 0);
    return repository;
  }

  @NotNull
  public final FileRepository2 openWithPriority(@NotNull File gitDir, int priority) {
    // Priorities are non-negative, and smaller numbers are served first.
    Assertions.check(priority >= 0);
    LockWaiter waiter = new LockWaiter(Thread.currentThread().getName(), priority);
    LockState lockState;
    // The waiter is added while openRepos is still held, so a concurrent release cannot drop this
    // directory's LockState between the lookup and the registration.
    synchronized(this.openRepos) {
      lockState = (LockState)this.openRepos.get(gitDir);
      if (lockState == null) {
        lockState = new LockState();
        this.openRepos.put(gitDir, lockState);
      }

      synchronized(lockState) {
        lockState.waiters.add(waiter);
      }
    }

    synchronized(lockState) {
      if (DEBUG) {
        LOG.debug("REQUEST: " + gitDir + " (" + lockState.waiters + ")", new Exception());
      }

      while(true) {
        // blocked while the lock is held or another waiter has a lower priority value
        boolean blocker = lockState.holder != null;

        // Example: with waiters of priority 0 and 2 and no holder, the priority-2 caller keeps
        // waiting until the 0 has taken the lock and released it. Equal priorities do not block
        // each other; the holder check then lets only one of them in at a time.
        Iterator it = lockState.waiters.iterator();
        while(!blocker && it.hasNext()) {
          LockWaiter other = (LockWaiter)it.next();
          blocker = other != waiter && other.priority < priority;
        }

        if (!blocker) {
          break;
        }

        // Waits on lockState, which release and the failure path below wake with notifyAll; the
        // loop re-checks both conditions after every wake-up.
        ThreadUtils.waitFor(lockState);
      }

      // Taking the holder slot also leaves the queue, so later waiters no longer count this one as
      // a blocker.
      Assertions.check(lockState.waiters.remove(waiter));
      lockState.holder = waiter;
      if (DEBUG) {
        LOG.debug("LOCK: " + gitDir + " (" + lockState.waiters + ")", new Exception());
      }
    }

    FileRepository2 repository;
    try {
      repository = this.createRepository(gitDir);
    } catch (RuntimeException | Error e) {
      synchronized(this.openRepos) {
        synchronized(lockState) {
          lockState.holder = null;
          if (lockState.waiters.isEmpty()) {
            this.openRepos.remove(gitDir);
          }

          lockState.notifyAll();
        }
      }
      throw e;
    }
    synchronized(this.openRepos) {
      // The Throwable created here records where the repository was opened, and
      // dumpOpenRepositories logs it as that repository's stack.
      this.openStacks.put(repository, new Throwable());
    }

    return repository;
  }

  public final void release(@NotNull FileRepository2 repository) {
    File gitDir = repository.getDirectory();
    this.closeRepository(repository);

    synchronized(this.openRepos) {
      LockState lockState = (LockState)this.openRepos.get(gitDir);
      // No LockState means nothing is registered for this directory. Before closeAll that is an
      // error; after it, the repository must be one closeAll released or one still recorded as
      // open.
      if (lockState == null) {
        if (this.disposedRepos == null) {
          throw new RegistrationException();
        } else {
          boolean disposed = this.disposedRepos.contains(repository);
          boolean open = this.openStacks.containsKey(repository);
          Assertions.check(disposed || open);
        }
      } else {
        synchronized(lockState) {
          lockState.holder = null;
          // The LockState is dropped only when nobody waits, so queued threads keep the object
          // they are waiting on.
          if (lockState.waiters.isEmpty()) {
            this.openRepos.remove(gitDir);
          }

          lockState.notifyAll();
          this.openStacks.remove(repository);
          if (DEBUG) {
            LOG.debug("DISPOSE: " + gitDir + " (" + lockState.waiters + ")", new Exception());
          }

        }
      }
    }
  }

  @Nullable
  public final String lockOwner(@NotNull FileRepository2 repository) {
    File gitDir = repository.getDirectory();
    synchronized(this.openRepos) {
      LockState lockState = (LockState)this.openRepos.get(gitDir);
      if (lockState == null) {
        if (this.disposedRepos == null) {
          throw new RegistrationException();
        }

        boolean disposed = this.disposedRepos.contains(repository);
        boolean open = this.openStacks.containsKey(repository);
        Assertions.check(disposed || open);
        return null;
      } else {
        Assertions.checkNotNull(lockState.holder);
        synchronized(lockState) {
          int priority = lockState.holder.priority;
          Iterator it = lockState.waiters.iterator();

          LockWaiter waiter;
          do {
            if (!it.hasNext()) {
              return null;
            }

            waiter = (LockWaiter)it.next();
          } while(waiter.priority >= priority);

          return waiter.threadName;
        }
      }
    }
  }

  public final void dumpOpenRepositories() {
    Logger2 log = LoggerFactory.getLogger("norterex.repository.pool");
    synchronized(this.openRepos) {
      if (this.openStacks.isEmpty()) {
        log.debug("There are no repositories open.");
      } else {
        // Repositories are listed sorted by their absolute directory path.
        List<FileRepository2> sortedRepos = CollectionUtils.sortedCopy(this.openStacks.keySet(), new RepositoryPathComparator(this));
        log.debug("The following " + sortedRepos.size() + " repositories are open:");
        Iterator it = sortedRepos.iterator();

        while(it.hasNext()) {
          FileRepository2 repository = (FileRepository2)it.next();
          log.debug(" " + repository.getDirectory().getAbsolutePath(), (Throwable)this.openStacks.get(repository));
        }
      }

    }
  }

  public final void closeAll() {
    synchronized(this.openRepos) {
      if (this.disposedRepos == null) {
        this.disposedRepos = new HashSet();
      }

      // Iterates over a copy because release removes each repository from openStacks.
      Iterator it = (new HashSet<>(this.openStacks.keySet())).iterator();

      while(it.hasNext()) {
        FileRepository2 fileRepository = (FileRepository2)it.next();
        this.release(fileRepository);
        this.disposedRepos.add(fileRepository);
      }

      this.openStacks.clear();
      this.openRepos.clear();
    }
  }
}
