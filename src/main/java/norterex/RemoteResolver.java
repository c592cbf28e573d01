/*
 * Picks the single remote URL an operation should use for a repository. resolveRemotes maps each
 * repository through resolveRemote, which calls findRemote; findRemote builds the URL entries,
 * including work trees, and hands them to pickRemote. The order in pickRemote is: an inactive
 * entry named like the branch's tracked remote, then a lone active entry, then origin, then the
 * one other remote. When nothing is found and both a title and a dialog parent are given, an error
 * dialog is shown asynchronously.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteResolver {

    @Nullable
    public static Map resolveRemotes(@NotNull Set repositories, @Nullable String title, boolean forPush, @Nullable DialogParent dialogParent) {
        Map repoUrls = new HashMap();

        Iterator iterator = repositories.iterator();
        while (iterator.hasNext()) {
            GitRepoSnapshot repository = (GitRepoSnapshot) iterator.next();
            RemoteUrlEntry urlEntry = resolveRemote(repository, repository.getLink(), title, forPush, dialogParent);
            if (urlEntry == null) {
                return null;
            }
            repoUrls.put(repository, urlEntry);
        }

        return repoUrls;
    }

    @Nullable
    public static RemoteUrlEntry resolveRemote(@NotNull GitRepoSnapshot repository, @Nullable BranchName branch, @Nullable String title, boolean forPush, @Nullable DialogParent dialogParent) {
        RemoteUrlEntry entry = findRemote(branch, repository.getState(), forPush);
        // The error dialog needs both a title and a parent; without either, null is returned with
        // no message.
        if (entry == null && dialogParent != null && title != null) {
            Dialogs.showErrorAsync(title, "No remote detected.",
                    "To perform the operation the repository configuration for " + repository.getDirectory().getAbsolutePath() + " must contain one uniquely determined remote.", false,
                    dialogParent);
        }

        return entry;
    }

    @Nullable
    public static RemoteUrlEntry findRemote(@Nullable BranchName branch, @NotNull RemoteInfo remoteInfo, boolean forPush) {
        return pickRemote(branch, remoteInfo, RemoteUrlUtil.listUrls(remoteInfo, true), forPush);
    }

    @Nullable
    public static RemoteUrlEntry pickRemote(@Nullable BranchName branch, RemoteInfo remoteInfo, List urlEntries, boolean forPush) {
        RemoteUrlEntry origin = null;
        RemoteUrlEntry unique = null;
        boolean multiple = false;
        // Name of the remote the branch tracks, or null. It is matched only against inactive
        // entries below, where a match is returned before any other rule applies.
        String remoteForBranch = getDefaultRemoteName(branch, remoteInfo, forPush);
        Iterator iterator = urlEntries.iterator();

        RemoteUrlEntry entry;
        while (iterator.hasNext()) {
            entry = (RemoteUrlEntry) iterator.next();
            RemoteEntry2 remote = entry.getEntry();
            // The first pass looks only at inactive entries. Origin entries are remembered, and a
            // second origin throws RegistrationException instead of choosing one. Other remotes
            // are counted so that unique is kept only when exactly one exists.
            if (!remote.isActive()) {
                RemoteRef settings = remote.getSettings();
                if (Objects.equals(settings.getDescription(), remoteForBranch)) {
                    return entry;
                }

                if (settings.isOrigin()) {
                    if (origin != null) {
                        throw new RegistrationException();
                    }

                    origin = entry;
                } else if (!multiple) {
                    if (unique == null) {
                        unique = entry;
                    } else {
                        unique = null;
                        multiple = true;
                    }
                }
            }
        }

        // A single active entry wins; several active entries are ambiguous
        RemoteUrlEntry active = null;
        iterator = urlEntries.iterator();
        while (iterator.hasNext()) {
            entry = (RemoteUrlEntry) iterator.next();
            if (!entry.getEntry().isActive()) {
                continue;
            }

            if (active != null) {
                return null;
            }

            active = entry;
        }

        if (active != null) {
            return active;
        }

        // These fallbacks apply only when no active entry exists. Example: inactive origin and
        // fork give origin, while fork and upstream with no origin give null.
        if (origin != null) {
            return origin;
        }

        if (unique != null) {
            return unique;
        }

        return null;
    }

    /**
     * Returns null unless the branch's tracking target is a RemoteEntryConfig. For a push, the tag
     * mapping is tried first, then the repository-wide push default; if both are absent, or for a
     * fetch, the plain mapping is used.
     */
    @Nullable
    private static String getDefaultRemoteName(@Nullable BranchName branch, @NotNull RemoteInfo remoteInfo, boolean forPush) {
        TrackingConfig holder = remoteInfo.findTrackingTarget(branch);
        if (!(holder instanceof RemoteEntryConfig)) {
            return null;
        } else {
            RemoteEntryConfig config = (RemoteEntryConfig) holder;
            RemoteRef target = null;
            if (forPush) {
                target = config.getTagMapping();
                if (target == null) {
                    target = remoteInfo.getPushDefaultRemote();
                }
            }

            if (target == null) {
                target = config.getMapping();
            }

            return target == null ? null : target.getDescription();
        }
    }
}
