/*
 * Context command that runs the owning RepositoryLogAction's remote catalog on the changeset given
 * at construction, passing the dialog parent, and returns its result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleLogLoader extends ContextCommand
{
	final Changeset logTarget;
	final RepositoryLogAction owner;

	SubmoduleLogLoader( RepositoryLogAction owner, EdtHolder callback, Changeset logTarget )
	{
		super( callback );
		this.owner = owner;
		this.logTarget = logTarget;
	}

	@Override
	@Nullable
	protected EdtResult executeWith( @NotNull ProgressMonitor progress, @NotNull CancelToken token, @NotNull DialogParent parent ) throws NorteRexException
	{
		return owner.repoRefs.runOn( logTarget, parent );
	}
}
