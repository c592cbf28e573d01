/*
 * Searches one changeset repository for refs and commits that match a typed name. The constructor
 * makes itself the popup's pendingSearch, so any later loader makes it stale. loadRefs checks that
 * it is still pending, opens a client environment on the repository root and collects ref matches,
 * adding commit matches for names of three or more characters, then closes the environment. It
 * returns a callback that, if still current and the popup is not disposed, appends the extra refs
 * and then shows or clears the items.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReferenceLoader implements ChangeListenerSet {
    /**
     * Holds this loader, so the pendingSearch identity checks compare against this instance.
     */
    private final ChangeListenerSet self;
    final Changeset repository;
    final String branchName;
    final List extraRefs;
    final FindObjectPopup model;

    ReferenceLoader(FindObjectPopup model, Changeset repository, String branchName, List extraRefs) {
        this.model = model;
        this.repository = repository;
        this.branchName = branchName;
        this.extraRefs = extraRefs;
        this.self = this;
        // Registration happens at construction, before any search runs.
        this.model.pendingSearch = this.self;
    }

    @Nullable
    public EdtResult loadRefs(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // This list is shared with the returned callback, which later adds the extra refs to
            // it.
            ArrayList matches = new ArrayList();
            // A newer search has replaced this one.
            if (this.model.pendingSearch != this.self) {
                // Returning null hands back no callback, and no environment is opened.
                return null;
            } else {
                ClientEnvironment environment = factory.createClientEnvironment(this.repository.getRoot());
                Throwable primary = null;

                try {
                    try {
                        // The match collectors throw NorteRexException without declaring it; this lets the catch below compile
                        if (false) {
                            throw (NorteRexException) null;
                        }
                        GitRepositoryHandle gitRepo = environment.getGitRepo();
                        this.model.finder.collectMatches(this.branchName, gitRepo, this.repository, matches);
                        // Commit matching needs at least three characters: "ab" searches refs
                        // only, while "abc" also searches commits.
                        if (this.branchName.length() >= 3) {
                            this.model.finder.collectCommitMatches(this.branchName, gitRepo, this.repository, matches);
                        }
                    } catch (NorteRexException ignored) {
                        // The matches collected so far are still shown.
                    }
                } catch (Throwable e) {
                    // Any other error is recorded so that a failure in close is attached to it as
                    // suppressed rather than replacing it.
                    primary = e;
                    throw e;
                } finally {
                    if (environment != null) {
                        if (primary != null) {
                            try {
                                environment.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            // With no earlier error, an exception from close propagates directly.
                            environment.close();
                        }
                    }

                }

                // Checked again inside the callback, because a newer search may replace this one
                // between loading and the callback.
                List refs = this.extraRefs;
                return (context) -> {
                    if (this.model.pendingSearch == this.self && !this.model.isDisposed()) {
                        // The extra refs go after the found matches. The list is cleared only when
                        // there are neither matches nor extra refs.
                        matches.addAll(refs);
                        if (matches.isEmpty()) {
                            this.model.clearItems();
                        } else {
                            this.model.showItems(matches, null);
                        }

                    }
                };
            }
        }
    }

    /**
     * Casts the untyped factory to EnvironmentFactory and delegates to loadRefs.
     */
    @Nullable
    public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return this.loadRefs((EnvironmentFactory) factory, monitor, cancelToken, parent);
        }
    }
}
