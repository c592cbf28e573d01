/*
 * Runs in runInEdt after ApplicabilityTask has resolved the repositories and decides whether to
 * warn the user that the operation no longer applies.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class InapplicableNotifier implements EdtResult
{

    final Set repositories;

    final ApplicabilityTask task;

    InapplicableNotifier(ApplicabilityTask task, Set repositories)
    {
        this.task = task;
        this.repositories = repositories;
    }

    @Override
    public void runInEdt(@NotNull DialogParent dialog)
    {
        if (dialog == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            // An empty resolved set counts as inapplicable without asking isApplicable. Only a
            // non-empty set that still passes returns quietly.
            if (repositories.size() > 0 && task.applicability.isApplicable(repositories))
            {
                return;
            }

            // All repository state is refreshed before the error dialog is shown.
            task.applicability.repositoryContext.getRefresher().refreshAll();

            Dialogs.showErrorAsync("Operation Inapplicable", "Operation is not applicable anymore on the selected repositories.",
                "After refreshing Git meta information from file system, the operation has been found to be not applicable anymore.", false,
                dialog);
        }
    }
}
