/*
 * Fills a toolbar options menu with one RemoveRepositoryAction per repository that is not visible,
 * then a fixed action from the bundle. filterItems builds the candidate list and fillMenu caps how
 * many entries it adds. Both limits come from preferences read once, when the class loads.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RecentMenuBuilder implements MenuFiller, ToolbarContentBuilder {

	/**
	 * Static final, so preference changes made after class loading are not seen here.
	 */
	private static final int maxMenuItems = new MaxRepositoriesPref().getValue();
	private static final int skipLimit = new MaxNonFavoriteRepositoriesPref().getValue();

	public static ToolbarContentBuilder create(ActionLookup bundle, RepositoryContext3 source) {
		return new RecentMenuBuilder(bundle, source);
	}

	final RepositoryContext3 source;
	private final ActionLookup bundle;

	private RecentMenuBuilder(ActionLookup bundle, RepositoryContext3 source) {
		this.bundle = bundle;
		this.source = source;
	}

	@Override
	public void build(@NotNull ToolbarContainer toolbar) {
		toolbar.addOptionsMenu(this);
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menu) {
		ClientContext context = this.source.getRootNode();
		int count = 0;

		// filterItems already dropped visible repositories, so the check below only repeats that
		// rule.
		for (Repository repository : filterItems(context, false)) {
			if (repository.isVisible()) {
				continue;
			}

			// The label is the name qualified by the client context.
			String label = context.getQualifiedName(repository);

			menu.addNonDefault(new RemoveRepositoryAction(this, label, repository));

			if (++count > maxMenuItems) {
				break;
			}
		}

		menu.refreshDirty();
		menu.addNonDefault(this.bundle.get(ActionIds.repositorySelectObsolete));
	}

	@NotNull
	public static List<Repository> filterItems(ClientContext context, boolean favoritesLimited) {
		// Example: with skipLimit 2 and [A visible, B, C, D], A is removed, B and C are kept as
		// the counter goes 2, 1, 0, and D is removed, giving [B, C].
		int skipCounter = skipLimit;
		// Copied so that removals leave the context's own list untouched.
		List<Repository> repositories = new ArrayList<Repository>(context.getRepositories());

		for (Iterator<Repository> iterator = repositories.iterator(); iterator.hasNext();) {
			Repository repository = iterator.next();

			if (repository.isVisible()) {
				iterator.remove();
			} else if (favoritesLimited && repository.isFavorite()) {

				// favorites are kept regardless of the limit
			} else if (skipCounter == 0) {
				iterator.remove();

				continue;
			} else {
				skipCounter--;
			}
		}

		return repositories;
	}
}
