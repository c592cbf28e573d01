/*
 * Combines a list of CompositeHandler delegates into one handler by passing most calls to them in
 * list order, so earlier delegates take priority. Boolean calls stop at the first delegate that
 * returns true, list calls concatenate the results of every delegate, and nullable lookups return
 * the first non-null answer; populate, addMenuItems and deleteComments instead reach every
 * delegate. The constructor hooks the change notifications of each delegate to this object's
 * changeListeners, so listeners registered through setFilter hear about a change in any delegate,
 * with the composite itself passed as the source.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeSource implements CompositeHandler {
	/**
	 * Held by reference, not copied; its order decides which delegate answers first. Delegates
	 * added to this list later are queried but never wired to the listeners, since wiring happens
	 * only in the constructor.
	 */
	private final List delegates;
	/**
	 * Filled by setFilter and fired by ForwardingListener with this composite as the argument.
	 */
	final ListenerList changeListeners;
	/**
	 * Filled by addSecondaryListener; never handed down to the delegates.
	 */
	final ListenerList secondaryListeners;

	public CompositeSource(@NotNull List delegates) {
		this.changeListeners = new ListenerList();
		this.secondaryListeners = new ListenerList();
		this.delegates = delegates;
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// Each delegate's filter becomes a ForwardingListener, so a change in any delegate
			// fires this composite's changeListeners.
			provider.setFilter(new ForwardingListener(this));
			// DateChangeRelay relays secondary events, so listeners added through
			// addSecondaryListener hear from every delegate.
			provider.addSecondaryListener(new DateChangeRelay(this));
		}
	}

	@Override
	public String getLabel() {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// The label comes from the first delegate that supports the RIGHT side; with no such
			// delegate, or an empty list, the fixed "Pull Request" is returned.
			if (provider.supportsSide(DiffSide.RIGHT)) {
				return provider.getLabel();
			}
		}
		return "Pull Request";
	}

	@Override
	public boolean supportsSide(@NotNull DiffSide side) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// True as soon as one delegate supports the side; an empty delegate list gives false.
			if (provider.supportsSide(side)) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotNull
	public List getComments() {
		List comments = new ArrayList();
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// Results are appended in delegate order and duplicates are kept.
			comments.addAll(provider.getComments());
		}
		return comments;
	}

	@Override
	@NotNull
	public List findFor(@NotNull TextSource2 path) {
		List comments = new ArrayList();
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			comments.addAll(provider.findFor(path));
		}
		return comments;
	}

	@Override
	public void populate(@NotNull TextSource2 path, @NotNull TextAttributes attrs) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			provider.populate(path, attrs);
		}
	}

	@Override
	@Nullable
	public String titleOf(@NotNull LogEntry2 comment) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			String title = provider.titleOf(comment);
			// The first non-null title wins; later delegates are not asked.
			if (title != null)
				return title;
		}
		return null;
	}

	@Override
	public boolean isAllowedFor(@NotNull TextSource2 path) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.isAllowedFor(path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean updateFor(@NotNull TextSource2 path, @NotNull GitRepoSnapshot context) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// Short-circuits: once a delegate reports an update, the remaining delegates are not
			// asked.
			if (provider.updateFor(path, context)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean edit(@NotNull LogEntry2 comment) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.edit(comment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canReply(@NotNull LogEntry2 comment) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.canReply(comment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean reply(@NotNull LogEntry2 comment) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.reply(comment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotNull
	public List getCommentsFor(@NotNull LogCommitRow source) {
		List comments = new ArrayList();
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			comments.addAll(provider.getCommentsFor(source));
		}
		return comments;
	}

	@Override
	public boolean deleteComments(@NotNull List comments) {
		boolean deleted = false;
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// Uses |= rather than stopping early, so every delegate gets the same list even after
			// one has deleted; the result is true if any delegate deleted.
			deleted |= provider.deleteComments(comments);
		}
		return deleted;
	}

	@Override
	public void setFilter(@NotNull DateChangeListener listener) {
		// Adds to the list rather than replacing, so several callers can listen at once.
		changeListeners.add(listener);
	}

	@NotNull
	public List getCommentsForSide(@NotNull ChangeEntry3 entry, @NotNull DiffSide side) {
		List sources = new ArrayList();
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			sources.addAll(provider.getCommentsForSide(entry, side));
		}
		return sources;
	}

	@Override
	public boolean paintItem(int x, int y, LineItem item, GC gc) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// The first delegate that paints the item claims it, and later delegates do not draw
			// over it.
			if (provider.paintItem(x, y, item, gc)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onItemClicked(@NotNull LineItem item) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.onItemClicked(item)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean fillTooltip(@NotNull LineItem item, @NotNull TextAttributes args) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.fillTooltip(item, args)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean fillItemMenu(@NotNull LineItem item, @NotNull MenuBuilder menu) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.fillItemMenu(item, menu)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean fillPreviewMenu(@NotNull Object element, int index, @NotNull MenuBuilder menu, boolean flag) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.fillPreviewMenu(element, index, menu, flag)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSupported() {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.isSupported()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canPush(@NotNull BranchName local, @Nullable BranchName remote) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// canPush and push each search the list independently, so the delegate that accepts
			// here is simply the first one whose own check passes.
			if (provider.canPush(local, remote)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean push(@NotNull GitRepoSnapshot repository, @NotNull BranchName local, @Nullable BranchName remote) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.push(repository, local, remote)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addMenuItems(@NotNull List items, @NotNull MenuAccessor context, @NotNull ActionLookup lookup) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			// All delegates append to the same items list, in delegate order.
			provider.addMenuItems(items, context, lookup);
		}
	}

	@Override
	@Nullable
	public List getRefs(@NotNull LogCommitRow source) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			List refs = provider.getRefs(source);
			// Any non-null list stops the search, even an empty one, so a later delegate's refs
			// are not consulted.
			if (refs != null) {
				return refs;
			}
		}
		return null;
	}

	@Override
	public String getCommitUrl(@NotNull TextSource2 path) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			String result = provider.getCommitUrl(path);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public void addSecondaryListener(@NotNull DateChangeListener listener) {
		secondaryListeners.add(listener);
	}

	@Override
	public boolean matchesQuery(@NotNull String query) {
		for (Iterator it = delegates.iterator(); it.hasNext();) {
			CompositeHandler provider = (CompositeHandler) it.next();
			if (provider.matchesQuery(query)) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotNull
	public List getItems(@NotNull Object element, @NotNull DiffSide side) {
		// The element must be a ChangeEntry3; any other type fails the cast with a
		// ClassCastException.
		return getCommentsForSide((ChangeEntry3) element, side);
	}
}
