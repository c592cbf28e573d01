/*
 * Supplies pull-request nodes for the repository tree and also acts as the choice model for rebase
 * and squash. computeChildren reads the review database, stores the result in currentReview,
 * collects refs and builds pull-request items; isRebaseAllowed reads that stored result, so it
 * reflects the most recent computation. onUpdate moves the built pull-request nodes under the
 * shared group. setSquashAllowed refreshes the registered tree and notifies squash listeners, so
 * register must be called first, while each computeChildren call notifies the rebase listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReviewDataProvider implements TreeHandler, IntegrateChoiceModel {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.review");

    private final Toggle toggle;

    private final GroupItem group;

    private final ListenerList reviewListeners;

    private final ListenerList dirtyListeners;

    /**
     * Result of the last database read, or null when the toggle was off or nothing was read;
     * guarded by this.
     */
    private ReachableSet currentReview;
    /**
     * Reported by isSquashAllowed and passed to item building; guarded by this.
     */
    private boolean enabled;
    private RefTree callback;

    public ReviewDataProvider(@NotNull Toggle toggle) {
        group = new PullRequestsGroupNode();
        reviewListeners = new ListenerList();
        dirtyListeners = new ListenerList();
        this.toggle = toggle;
    }

    @Override
    public void register(@NotNull RefTree callback) {
        this.callback = callback;
    }

    @Override
    @NotNull
    public List computeChildren(@NotNull List children,
                                @NotNull RefSource filter,
                                @NotNull Set expanded,
                                @NotNull ClientEnvironment model) {
        try {
            // With the toggle off, the stored review is cleared so isRebaseAllowed turns false,
            // and no children are built.
            if (!toggle.isOn()) {
                synchronized (this) {
                    this.currentReview = null;
                }
                @NotNull List empty = Collections.emptyList();
                return empty;
            }
            ReviewDatabase db = new ReviewDatabase(model);
            ReachableSet goal = db.readDatabase();
            // The read result is stored even when it is null, which also makes isRebaseAllowed
            // false.
            synchronized (this) {
                currentReview = goal;
                if (currentReview == null) {
                    @NotNull List empty2 = Collections.emptyList();
                    return empty2;
                }
            }
            GitRepositoryHandle repo = model.getGitRepo();

            PersonInfo user = repo.getDefaultIdent();

            ArrayList refs = new ArrayList();
            // The same list is passed for both list arguments, so every ref collected ends up in
            // one list.
            BranchRefs2.collectRefs(null, refs, refs, repo.getRepository());

            PullRequestLinkResolver resolver = new PullRequestLinkResolver(UserDirectory.of(db));

            PullRequestRepository pulls;
            try {
                // findLocalReviews() throws NorteRexException without declaring it; this lets the catch below compile
                if (false) {
                    throw (NorteRexException) null;
                }
                pulls = PullRequestRepository.create(
                        db.findLocalReviews(Collections.emptySet(), null, null, Collections.emptySet(), null),
                        user, refs, repo);
            } catch (NorteRexException e) {
                // A failed review lookup is logged and yields no children instead of being thrown
                // on.
                LOG.error(e.getMessage(), e);
                @NotNull List empty3 = Collections.emptyList();
                return empty3;
            }

            @NotNull List built = PullRequestsPlugin.buildItems(pulls, expanded, resolver, enabled);
            return built;
        } finally {
            // tell listeners that the children were recomputed
            synchronized (reviewListeners) {
                // Runs on every exit, including the early empty returns and the caught failure.
                reviewListeners.fireChanged(this);
            }
        }
    }

    @Override
    public void onUpdate(@NotNull RepositoryRoot repo, @NotNull List children, @NotNull RefItemMap visitor) {
        // Nothing is grouped unless the toggle is on and the last computation found a review.
        if (!isRebaseAllowed())
            return;
        // Only pull-request nodes move under the group; any other child is skipped.
        for (MarkedItem child : (List<MarkedItem>) children) {
            if (!(child instanceof PullRequestNode))
                continue;
            visitor.addItem(group, child);
        }
    }

    @Override
    public boolean isRebaseAllowed() {
        synchronized (this) {
            return toggle.isOn() && currentReview != null;
        }
    }

    @Override
    public void addRebaseListener(DateChangeListener listener) {
        synchronized (reviewListeners) {
            reviewListeners.addListener(listener);
        }
    }

    @Override
    public boolean isSquashAllowed() {
        synchronized (this) {
            return enabled;
        }
    }

    @Override
    public void setSquashAllowed(boolean state) {
        synchronized (this) {
            enabled = state;
        }
        // The tree refresh runs outside the lock and needs the callback set by register.
        callback.refresh();
        synchronized (dirtyListeners) {
            dirtyListeners.fireChanged(this);
        }
    }

    @Override
    public void addSquashListener(DateChangeListener listener) {
        synchronized (dirtyListeners) {
            dirtyListeners.addListener(listener);
        }
    }
}
