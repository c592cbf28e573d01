/*
 * A queued command that turns off the git-svn compatibility warning for one repository. It opens a
 * client environment on the parent notice's directory. Only in compatibility mode does it set a
 * boolean in the repository metadata and save it. Git failures become user errors through
 * ExceptionMapper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DisableCompatWarningTask extends AbstractCommand2
{
  final Notification notice;
  final SvnCompatProblem parent;

  DisableCompatWarningTask(SvnCompatProblem parent, Notification notice)
  {
    this.parent = parent;
    this.notice = notice;
  }

  @Override
  protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
  {
    if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    try {
      ClientEnvironment environment = this.parent.context.manager.environmentFactory.createClientEnvironment(new DirectoryRepository(this.parent.dir)); Throwable primaryFailure = null;
      try { GitSvnRepository svnRepository = environment.getSvnRepository();
        // Outside compatibility mode the method returns here. The finally block still closes the
        // environment, but the notice keeps its selectable state.
        if (!svnRepository.isCompatibilityMode())
          return null;
        GitConfigFile config = svnRepository.getMetadata();
        // Writes norterex.warn-for-compatibility-mode = false into the repository metadata, then
        // saves it.
        config.setBoolean("norterex", null, "warn-for-compatibility-mode", false);
        config.save();
        if (false) throw (GitException) null;
      }
      catch (Throwable failure)
      {
        // Keeps the original failure so that an error from close can be attached to it as
        // suppressed instead of replacing it.
        primaryFailure = failure; throw failure;
      }
      finally
      {
        if (environment != null) if (primaryFailure != null) try { environment.close(); } catch (Throwable closeFailure) { primaryFailure.addSuppressed(closeFailure); } else environment.close(); 
      }
    }
    catch (GitException exception)
    {
      throw ExceptionMapper.toUserError(exception);
    }

    // Reached only after the setting has been saved, because the early return skips it.
    this.notice.setSelectable(false);
    return null;
  }
}
