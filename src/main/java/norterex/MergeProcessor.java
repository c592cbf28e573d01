/*
 * Drives creation of a pull request using BitbucketServerTerms.TERMS. fetchItems resolves the
 * target as a one-element set through resolveMerge. addItems narrows its generic arguments and
 * opens a CreatePullRequestPage through startMerge, and the page's confirmation is handled by a
 * MergeStartAction that holds this processor. The ServiceContext given at construction is kept in
 * a field and used for configuration lookup, for the page's status sink and settings, and later by
 * MergeExecutor2 for credentials.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeProcessor extends PrSyncBase {

	/**
	 * Same context handed to the base class; read by findConfiguration, startMerge and
	 * MergeExecutor2.
	 */
	final ServiceContext repository;

	public MergeProcessor(@NotNull ChangeListener8 param1ChangeListener8, @NotNull ServiceContext param1ServiceContext2, @NotNull ViewActionContext param1ActionContext2) {
		super(BitbucketServerTerms.TERMS, param1ChangeListener8, param1ServiceContext2, param1ActionContext2);
		// The base constructor runs before these checks, and the field is assigned only after all
		// three pass.
		if (param1ChangeListener8 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1ServiceContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1ActionContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  this.repository = param1ServiceContext2;
	}

	/**
	 * The lookup uses the context field stored at construction together with the given snapshot.
	 */
	@Override
	@Nullable
	protected BitbucketConfigBase findConfiguration(@NotNull GitRepoSnapshot param1Repository2, @NotNull ServiceContext param1ServiceContext2) { if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1ServiceContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  return AbstractBitbucketAction.findConfiguration(param1Repository2, this.repository);        }

	// If the repository is a fork, the pull request targets its parent repository.
	protected Set resolveMerge(@NotNull ServiceContext paramServiceContext, @NotNull GitRepoSnapshot paramRepository2, @NotNull RepositoryId2 paramRepositoryId2, @NotNull DialogParent paramDialogParent) throws IOException, NorteRexException {
		if (paramServiceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (paramRepositoryId2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
		// The first element of the resolved pair is the client used for both location lookups
		// below.
		StashClient bitbucketServerClient = (StashClient)AbstractBitbucketAction.resolveCredentials(true, paramServiceContext, paramRepository2, paramRepositoryId2, paramDialogParent).getFirst();
		RepositoryLocation repositoryLocation1 = bitbucketServerClient.getRepositoryLocation();
		// A null parent, or one equal to the given id, sends control to the final return.
		RepositoryId2 repositoryId2 = repositoryLocation1.getParent();
		if (repositoryId2 != null && !Objects.equals(paramRepositoryId2, repositoryId2)) {
			// A second lookup through forProject fetches the parent's own location, whose server
			// goes into the result. Example: for fork X of Y, the result pairs id Y and Y's server
			// with X's location.
			RepositoryLocation repositoryLocation2 = bitbucketServerClient.forProject(repositoryId2).getRepositoryLocation();
			return Collections.singleton(new AttributeResult(repositoryId2, repositoryLocation2.getServer(), repositoryLocation1));
		}
		// In both branches the set has exactly one element, and its third value is the location of
		// the repository passed in, never the parent's.
		return Collections.singleton(new AttributeResult(paramRepositoryId2, repositoryLocation1.getServer(), repositoryLocation1));
	}

	protected void startMerge(@NotNull Set param1Set, @NotNull BranchName param1BranchName, @NotNull RepositoryId2 param1RepositoryId2, RepositoryLocation param1RepositoryLocation, @NotNull DialogParent param1DialogParent, TargetCallback param1RunnerCallback) {
		// The location argument carries no @NotNull and is not checked, so the reported indexes
		// skip 3. The page takes its status sink and settings from the stored context.
		if (param1Set == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1BranchName == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1RepositoryId2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  CreatePullRequestPage createPullRequestPage = new CreatePullRequestPage(param1Set, param1BranchName, param1RepositoryId2, this.repository.getStatusSink(), this.repository.getSettings(), param1DialogParent);
		// The page is passed into its own confirm action so that, on confirmation,
		// MergeStartAction can read the selected revision, title/description and reviewers back
		// from it; the callback and branch travel along for MergeExecutor2.
		createPullRequestPage.show(new MergeStartAction(this, createPullRequestPage, param1RunnerCallback, param1BranchName));
	}

	@Override
	protected void addItems(@NotNull Set param1Set, @NotNull BranchName param1BranchName, @NotNull RepositoryIdentity identity, ServerSelection param1ServerSelection, @NotNull DialogParent param1DialogParent, TargetCallback param1RunnerCallback) {
		if (param1Set == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1BranchName == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (identity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
		// Narrows the generic identity and server selection: an identity that is not a
		// RepositoryId2, or a selection that is not a RepositoryLocation, throws
		// ClassCastException. A null selection passes the cast unchanged.
		startMerge(param1Set, param1BranchName, (RepositoryId2)identity, (RepositoryLocation)param1ServerSelection, param1DialogParent, param1RunnerCallback);
	}

	/**
	 * Same narrowing for fetchItems: the identity is cast to RepositoryId2 before resolveMerge.
	 */
	@Override
	protected Set fetchItems(@NotNull ServiceContext paramServiceContext, @NotNull GitRepoSnapshot paramRepository2, @NotNull RepositoryIdentity identity, @NotNull DialogParent paramDialogParent) throws IOException, NorteRexException { if (paramServiceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (identity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  return resolveMerge(paramServiceContext, paramRepository2, (RepositoryId2)identity, paramDialogParent); }
}
