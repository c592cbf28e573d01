/*
 * Gathers the branches a pull request could target, returning a result that is shown on the event
 * thread. collect finds the service configuration and the source identity from the branch's
 * remote, and asks for push confirmation. It then adds the local remote-tracking branches of the
 * source remote and of every other remote mapped to a different identity. Next it asks the service
 * for related repositories and lists, with ls-remote, the refs of each one not already covered. An
 * empty set yields NoTargetsResult; otherwise a TargetsResult carries the targets, source
 * identity, server selection and push decision.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TargetCollector implements ChangeListenerSet {

    final PrSyncBase prSync;

    final GitRepoSnapshot repository;
    final BranchName branch;
    final BranchName target;
    final NamedItem remote;
    final BranchName excluded;
    final RemoteInfo remoteInfo;

    TargetCollector(PrSyncBase prSync, GitRepoSnapshot repository, BranchName branch, BranchName target, NamedItem remote, BranchName excluded,
            RemoteInfo remoteInfo) {
        this.prSync = prSync;

        this.repository = repository;
        this.branch = branch;
        this.target = target;
        this.remote = remote;
        this.excluded = excluded;
        this.remoteInfo = remoteInfo;
    }

    @Nullable
    public EdtResult collect(@NotNull EnvironmentFactory environmentFactory,
                                    @NotNull ProgressMonitor monitor,
                                    @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent)
        throws NorteRexException
    {
        BitbucketConfigBase config = prSync.findConfiguration(repository, prSync.serviceContext);
        if (config == null) {
            // Without a configuration, no result is returned and no dialog is shown.
            return null;
        }

        // The branch must name a remote; the identity found for that remote is the source.
        RepositoryIdentity reference = BitbucketConfigBase.findProvider(config, Assertions.checkNotNull(branch.remote()));
        if (reference == null) {
            LOG.warn("Repository ID is unexpectedly null for " + branch);
            return null;
        }

        BlockSplit side;
        Set<RepoRevisionKey> targets;
        Set<AttributeResult> keys;
        ServerSelection server = null;

        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
            side = PrSyncBase.confirmPush(target, environment, prSync.labels, cancelToken, dialogParent);
            // A null decision ends the search without a result.
            if (side == null) {
                return null;
            }

            // Identities whose branches come from local remote-tracking refs; service items for
            // them are skipped below, so they are not listed again over the network.
            Set<RepositoryIdentity> filteredIds = new HashSet<>();
            filteredIds.add(reference);

            targets = new HashSet<>();
            for (BranchName targetBranch : (List<BranchName>) PrSyncBase.normalizeBranches(BranchRefs2.listRemoteTrackingBranches(environment.getGitRepo()), remote)) {
                if (!targetBranch.equals(excluded) || !NamedItem.sameName(remote, remote)) {
                    targets.add(new RepoRevisionKey(reference, targetBranch));
                }
            }
            for (RemoteRef remote : remoteInfo.getRemotes()) {
                RepositoryIdentity remoteId = BitbucketConfigBase.findProvider(config, remote);
                // Example: a remote upstream mapped to an identity U other than the source adds a
                // pair (U, b) for each of its normalized tracking branches b.
                if (remoteId != null && !Objects.equals(remoteId, reference)) {
                    filteredIds.add(remoteId);
                    for (BranchName tag : (List<BranchName>) PrSyncBase.normalizeBranches(BranchRefs2.listRemoteTrackingBranches(environment.getGitRepo()), remote)) {
                        targets.add(new RepoRevisionKey(remoteId, tag));
                    }
                }
            }

            try {
                // IO failures are wrapped as NorteRexException and JSON cancellation becomes
                // OperationCancelledException, so callers see one kind of failure and one kind of cancel.
                keys = prSync.fetchItems(prSync.serviceContext, repository, reference, dialogParent);
            } catch (IOException e) {
                throw new NorteRexException(e);
            } catch (JsonCancelledException e) {
                throw new OperationCancelledException(e);
            }

            // The service must return at least one item, since the server selection is taken from
            // it.
            Assertions.check(keys.size() >= 1);

            for (AttributeResult key : keys) {
                RepositoryIdentity targetRepositoryIdentity = (RepositoryIdentity) key.getFirst();
                // Only the first item in iteration order sets the server, even if that item is
                // skipped below.
                if (server == null) {
                    server = (ServerSelection) key.getThird();
                }

                if (filteredIds.contains(targetRepositoryIdentity)) {
                    continue;
                }

                RemoteLocation location = (RemoteLocation) key.getSecond();

                LsRemoteCommand lsRemoteCommand = new LsRemoteCommand(environment.getRepositoryDirectory(), environment.getGitCommand(),
                        environment.getCredentialsProvider());

                // Each remaining item's location is queried with the environment's Git command and
                // credentials, and every returned ref name becomes a target for that identity.
                RemoteRefs lsRemoteResult = lsRemoteCommand.lsRemote(new SourceDescription(location), true, CommandListener.logging, cancelToken);

                for (BranchName branch : (Set<BranchName>) lsRemoteResult.getRefNames()) {
                    targets.add(new RepoRevisionKey(targetRepositoryIdentity, branch));
                }
            }
        }

        if (targets.isEmpty()) {
            return new NoTargetsResult(this);
        } else {
            Assertions.check(server != null);
            return new TargetsResult(this, targets, reference, server, side);
        }
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull Object environmentFactory,
                                @NotNull ProgressMonitor monitor,
                                @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent)
        throws NorteRexException
    {
        // Casts the generic factory; any other type fails with ClassCastException.
        return collect((EnvironmentFactory)environmentFactory, monitor, cancelToken, dialogParent);
    }

}
