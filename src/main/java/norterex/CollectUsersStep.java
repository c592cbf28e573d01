/*
 * Scans the commit history reachable from all of the repository's refs and builds one User for
 * each author whose name and email are both new, with aliases taken from the name. It then returns
 * a UI step that sorts those users by name and shows them in a UserListPanel. The log walk fills
 * local sets, and the returned lambda reads the finished set later. Confirming the panel runs
 * ConfigureUsersAction, which reads this step's repository and context fields.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CollectUsersStep
        extends SingleRepositoryTask {

    /**
     * ConfigureUsersAction reads this field to queue its follow-up step on the same repository,
     * and reads context to get the task queue.
     */
    final GitRepoSnapshot repository;

    private final PullRequestService service;
    final ViewActionContext context;

    public CollectUsersStep(final GitRepoSnapshot repositoryKnownEnvironmentSpec, final PullRequestService service,
                            final ViewActionContext executionContext) {
        super(repositoryKnownEnvironmentSpec);
        repository = repositoryKnownEnvironmentSpec;
        this.service = service;
        context = executionContext;
    }

    @Override
    @NotNull
    protected EdtResult executeOn(@NotNull final Changeset commit, @NotNull final ClientEnvironment clientEnvironment,
                                       @NotNull final OutputLineSink outputSink, @NotNull final PathChangeListener changeListener,
                                       @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken) {

        service.setWatching(true);
        progressMonitor.setText(DialogStrings.appendEllipsis("Collecting users"));

        final Set<User> userCollection = new HashSet<>();
        final List<RefTarget> all = new ArrayList<>();
        // The same list is passed for all three ref groups, so every collected ref lands in one
        // list whose object ids start the log walk.
        BranchRefs2.collectRefs(all, all, all, clientEnvironment.getGitRepo().getRepository());

        final Set<String> collectedNames = new HashSet<>();
        final Set<String> collectedEmails = new HashSet<>();
        final Set<String> aliasesFound = new HashSet<>();
        clientEnvironment.getCommitLogWalker().walkLog(RefTarget.objectIdsOf(all), false, expression -> {
                    String name = expression.getAuthor().getName();
                    final String email = expression.getAuthor().getEmailAddress();
                    if ((email == null) || (name == null)) {
                        return true;
                    }

                    // An author is skipped if the name or the email was seen before. Because of
                    // short-circuiting, a new name is still recorded when its email is a
                    // duplicate. Example: 'Ann' <a@x> followed by 'Ann B' <a@x> yields only the
                    // first user.
                    if (!collectedNames.add(name) || !collectedEmails.add(email)) {
                        return true;
                    }

                    final List<String> aliases = new ArrayList<>();
                    if (ReviewDatabaseConfigurator.isValidUserName(name)) {
                        // Each space-separated part, lowercased, becomes an alias only if no
                        // earlier user claimed it. Example: 'Ann Lee' followed by 'Ann Smith'
                        // gives the aliases [ann, lee] and [smith].
                        for (final String normalizedString : TextUtils.splitWithDelimiters(name, " ", false)) {
                            final String trimmed = normalizedString.toLowerCase();
                            if (aliasesFound.add(trimmed)) {
                                aliases.add(trimmed);
                            }
                        }
                    } else {
                        // A name that fails validation is kept as an empty string and gets no
                        // aliases.
                        name = "";
                    }

                    userCollection.add(User.create(email, name, null, aliases));
                    return true;
                }, null, cancelToken
        );

        return dialogParent -> {
            final UserListPanel userDialog = new UserListPanel("Configure Users", "Configure review database users", dialogParent);
            userDialog.setAliasFilter(UserDirectory.of(CollectionUtils.sortedCopy(userCollection,
                    (o1, o2) -> Comparisons.compareNullable(((User) o1).getName(), ((User) o2).getName()))));
            userDialog.show(new ConfigureUsersAction(this, userDialog));
        };
    }
}
