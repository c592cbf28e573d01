/*
 * Syncs the local review database with each configured remote in two passes, first merging every
 * remote and then pushing to every remote. The outcome of each pass is reported as one output
 * line.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReviewDatabaseSyncTask extends SingleRepositoryTask {
  final ReviewDatabaseSync owner;

  ReviewDatabaseSyncTask(ReviewDatabaseSync owner, RepositoryRoot repository) {
    super(repository);
    this.owner = owner;
  }

  @Override
  @Nullable
  protected EdtResult executeOn(
          @NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink listener,
          @NotNull PathChangeListener dataProvider, @NotNull ProgressMonitor monitor, @NotNull CancelToken token)
          throws NorteRexException {
    ReviewDatabase database = new ReviewDatabase(environment);
    ReachableSet info = database.readDatabase();
    // Without a readable database there is nothing to sync, and the task ends quietly.
    if (info == null) {
      return null;
    }
    Set remotes = info.getExcluded();
    if (remotes.isEmpty()) {
      throw new NorteRexException("No remotes to sync with.", "There must be a remote review database configured which the local review database can be synced with.");
    }

    CommandListener handle = listener.getOutputMode();

    boolean fs = false;
    for (Iterator i = remotes.iterator(); i.hasNext();) {
      NamedItem r = (NamedItem)i.next();
      ReviewDatabase.configureRemoteFromRepo(r, environment, handle);
      // The non-short-circuit | makes mergeRemote run for every remote, even after one has already
      // fetched changes.
      fs = fs | database.mergeRemote(r);
    }
    listener.appendOutput(fs ? "New changes fetched" : "Nothing fetched");
    // Refs are packed only if some remote brought changes.
    if (fs) {
      environment.getPackRefsCommand().packRefs(true, handle);
    }

    PullRequestService service = new PullRequestService(environment);
    boolean fp = false;
    for (Iterator i = remotes.iterator(); i.hasNext();) {
      NamedItem r = (NamedItem)i.next();
      // As in the fetch loop, |= always evaluates updateForPush, so it is called for every remote.
      fp |= service.updateForPush(r, handle);
    }
    listener.appendOutput(fp ? "Changes pushed" : "Nothing pushed");

    return null;
  }
}
