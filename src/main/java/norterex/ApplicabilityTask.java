/*
 * Background command that re-checks whether an operation still applies: it resolves the
 * operation's repository set against the current environment and passes the result to an
 * InapplicableNotifier, whose runInEdt performs the actual check and any error dialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ApplicabilityTask extends AbstractCommand2
{

    final OperationApplicability applicability;

    ApplicabilityTask(OperationApplicability applicability)
    {
        this.applicability = applicability;
    }

    @Override
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token)
    {
        if (monitor == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (token == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else
        {
            EnvironmentFactory environment = applicability.repositoryContext.getEnvironment();

            // Resolution starts from the copy held by the applicability object, not from any set
            // the caller still owns.
            Set repositories = applicability.resolveRepositories(applicability.repositories, environment);

            return new InapplicableNotifier(this, repositories);
        }
    }
}
