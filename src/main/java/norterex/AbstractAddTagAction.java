/*
 * Gathers what adding a tag needs while a client environment is open, then returns a deferred step
 * that subclasses complete through addTag. prepare opens the environment for the repository,
 * collects every ref into a set and the tag titles into a list sorted in natural order, resolves
 * the optional start revision and reads remote information. It closes the environment before
 * returning, so the EdtResult later passes only these captured values to addTag. run only forwards
 * to prepare.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractAddTagAction implements ChangeListenerSet {
  /**
   * Read once when the class is loaded, so changing the setting afterwards does not change the
   * order used by this class.
   */
  private static final boolean reverseNumericOrder = (new TagSortingSetting()).getValue();
  /**
   * Natural comparison, so names such as release-9 and release-10 are ordered by their numbers;
   * the flag decides whether larger numbers come first.
   */
  private static final Comparator tagComparator = (Comparator<String>)(s, s1) -> Comparisons.compareNaturally(s, s1, reverseNumericOrder);
  private final RepositoryRoot repository;
  private final Pathed startRevision;

  protected abstract void addTag(@NotNull RefRepository refs, @NotNull TagStore tagStore, @NotNull List tags, @NotNull RemoteInfo remoteInfo, @Nullable TextSource2 commit);

  protected AbstractAddTagAction(@NotNull RepositoryRoot repository, @Nullable Pathed startRevision) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      this.repository = repository;
      this.startRevision = startRevision;
    }
  }

  public EdtResult prepare(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
    if (factory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      // The environment is closed in the finally block below, so everything the later step needs
      // is copied out of it first.
      ClientEnvironment env = factory.createClientEnvironment(this.repository);
      Throwable failure = null;

      EdtResult result;
      try {
        BranchName currentBranch = env.getGitRepo().getHeadRef();
        Set branches = new HashSet();
        List names = new ArrayList();
        Iterator iterator = env.getBranchRefs().listAllRefs().iterator();

        while(iterator.hasNext()) {
          CommitRefProvider ref = (CommitRefProvider)iterator.next();
          BranchName branch = ref.getRef();
          branches.add(branch);
          // All refs go into the set used for name checks, but only tag names are listed as
          // existing tags in the dialog.
          if (branch.isTag()) {
            names.add(branch.getTitle());
          }
        }

        sortTags(names);
        // Without a start revision the commit stays null, which the dialog describes as tagging
        // the current HEAD commit.
        TextSource2 commit = this.startRevision != null ? env.getGitRepo().resolve(this.startRevision) : null;
        RemoteInfo remoteInfo = RemoteInfo.fromHandle(env.getGitRepo(), env.getCredentialsProvider());
        // This step runs after the environment is closed and uses only the captured set, list,
        // branch, remote info and commit; its argument is ignored.
        result = (x) -> {
          this.addTag(TagUtils.of(branches, currentBranch), TagUtils.ofView(branches, currentBranch), names, remoteInfo, commit);
        };
      } catch (Throwable e) {
        failure = e;
        throw e;
      } finally {
        // If the body already failed, a failure while closing is attached as suppressed so the
        // first error is the one that propagates; on success a close failure propagates itself.
        if (env != null) {
          if (failure != null) {
            try {
              env.close();
            } catch (Throwable closeFailure) {
              failure.addSuppressed(closeFailure);
            }
          } else {
            env.close();
          }
        }

      }

      return result;
    }
  }

  /**
   * Sorts in place. If the comparator throws IllegalArgumentException, a RegistrationException is
   * thrown whose message is the original message followed by every tag name on its own line.
   */
  private static void sortTags(List tags) {
    try {
      tags.sort(tagComparator);
    } catch (IllegalArgumentException e) {
      StringBuilder builder = new StringBuilder();
      builder.append(e.getMessage());
      Iterator iterator = tags.iterator();

      while(iterator.hasNext()) {
        String tagName = (String)iterator.next();
        builder.append('\n');
        builder.append(tagName);
      }

      throw new RegistrationException(builder.toString(), e);
    }
  }

  @Override
  public EdtResult run(@NotNull Object o, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
    if (o == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      // The cast throws ClassCastException unless the object is an EnvironmentFactory.
      return this.prepare((EnvironmentFactory)o, monitor, cancelToken, parent);
    }
  }
}
