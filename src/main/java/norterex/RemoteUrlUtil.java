/*
 * Builds and presents the list of remote URL entries for a repository. listUrls turns the remotes,
 * and optionally the work trees, into RemoteUrlEntry objects tagged with the branch refs that
 * track them. selectDefault fills a chooser with those entries sorted by display name and
 * preselects the best match, and createChooser builds the chooser widget.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class RemoteUrlUtil {

    /**
     * The entries are sorted by display name before display and matching, so the first match in
     * that order wins.
     */
    public static void selectDefault(@NotNull ObjectListField fld, @NotNull GitRepoSnapshot repository, @NotNull List entries) {
        List list = CollectionUtils.sortedCopy(entries, new UrlEntryComparator());
        fld.setItems(list);
        boolean found = false;
        BranchTrackingInfo currentBranchInfo = repository.getStore();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            RemoteUrlEntry entry = (RemoteUrlEntry) iterator.next();
            // Both tests run in one pass: a matching tracking link and a matching SVN root are
            // treated alike, so whichever matching entry sorts earlier is selected.
            if (entry.getRemoteIds().contains(repository.getLink())) {
                fld.select(entry);
                found = true;
                break;
            }

            if (currentBranchInfo != null && Objects.equals(currentBranchInfo.getRef(), entry.getSvnRoot())) {
                fld.select(entry);
                found = true;
                break;
            }
        }

        // The fallback is the first Git origin in sorted order; if there is none, nothing is
        // preselected.
        if (!found) {
            iterator = list.iterator();

            while (iterator.hasNext()) {
                RemoteUrlEntry entry = (RemoteUrlEntry) iterator.next();
                RemoteEntry2 remote = entry.getEntry();
                if (remote instanceof RemoteRef && ((RemoteRef) remote).isOrigin()) {
                    fld.select(entry);
                    break;
                }
            }
        }
    }

    @NotNull
    public static List listUrls(RemoteInfo info, boolean includeBranches) {
        List list = new ArrayList();
        list.addAll(toUrlEntries(info.getRemotes(), info));
        if (includeBranches) {
            list.addAll(toUrlEntries(info.getWorkTrees(), info));
        }

        if (list == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return list;
        }
    }

    @NotNull
    public static ObjectListField createChooser(String caption, @NotNull Composite parent) {
        UrlEntryChooser chooser = new UrlEntryChooser(caption, parent);
        if (chooser == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return chooser;
        }
    }

    private static List toUrlEntries(List remotes, RemoteInfo info) {
        List res = new ArrayList();

        Iterator iterator = remotes.iterator();
        while (iterator.hasNext()) {
            RemoteEntry2 remote = (RemoteEntry2) iterator.next();
            // Branch configs without a target ref add nothing, so a remote no branch tracks gets
            // an empty id set.
            Set ids = new IdentitySet();
            List related = new ArrayList();
            related.addAll(info.relatedBranches(remote));

            Iterator relatedIterator = related.iterator();
            while (relatedIterator.hasNext()) {
                TrackingConfig item = (TrackingConfig) relatedIterator.next();
                BranchName targetRef = item.getTargetRef();
                if (targetRef != null) {
                    ids.add(targetRef);
                }
            }

            res.add(new RemoteUrlEntry(remote, ids));
        }

        return res;
    }
}
