/*
 * Task-queue runner for conflict resolution that holds the selection, the narrowed resolution sets
 * and the view context for the later dialog steps. run casts its factory to EnvironmentFactory and
 * delegates to execute, which opens a client environment for the repository, builds ConflictLabels
 * from it and closes the environment again. The result is a ResolveEdtCallback that shows the
 * dialog; ResolveEdtCallback and ApplyResolutionTask read these fields directly.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ResolveOperation implements ChangeListenerSet {

  final DirectoryRepository repository;

  final Collection selection;

  final Set solutions;

  final Set ourTheirSolutions;

  final ViewActionContext context;

  final CompareViewFactory callback;

  final BaseOutputSource monitor;

  ResolveOperation(DirectoryRepository repository, Collection collection, Set set, Set set1,
      ViewActionContext context, CompareViewFactory comparator, BaseOutputSource outputSource) {
    this.repository = repository;
    selection = collection;
    solutions = set;
    ourTheirSolutions = set1;
    this.context = context;
    callback = comparator;
    monitor = outputSource;
  }

  public EdtResult execute(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent) {
    if (factory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (progress == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (cancel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      ClientEnvironment environment = factory.createClientEnvironment(repository);
      Throwable failure = null;

      ConflictLabels labels;
      // The try/finally mirrors try-with-resources: a non-null environment is closed in every
      // case, a close failure after a failed create is attached as suppressed to the original
      // error, and a close failure after success propagates on its own.
      try {
        labels = ConflictLabels.create(false, environment);
      } catch (Throwable e) {
        failure = e;
        throw e;
      } finally {
        if (environment != null) {
          if (failure != null) {
            try {
              environment.close();
            } catch (Throwable suppressed) {
              failure.addSuppressed(suppressed);
            }
          } else {
            environment.close();
          }
        }
      }

      return new ResolveEdtCallback(this, labels);
    }
  }

  @Override
  public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent) {
    if (factory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (progress == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (cancel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      // The cast throws ClassCastException if any other factory type is passed in.
      return this.execute((EnvironmentFactory) factory, progress, cancel, parent);
    }
  }
}
