/*
 * Builds per-repository comment structures from a collection of revisions, where each revision's
 * text comes from a map keyed by revision id. createIndex groups the SimpleEvent revisions by
 * their repository key into sorted lists of ReviewComment3. createPullRequestIndex turns
 * LinkedEvent revisions into ProviderBackedComment objects. It files top-level ones in a
 * PullRequestIndex and then hangs each reply under its parent's comment. Both override methods of
 * MappedContext, which receives the configuration, snapshot and link resolver from the
 * constructor.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PullRequestBuilder extends MappedContext {

    /**
     * The arguments reach the base constructor before these null checks run. The number in each
     * message is the zero-based position of the offending parameter.
     */
    public PullRequestBuilder(@NotNull StashConfiguration configuration, @NotNull GitRepoSnapshot repo, @NotNull LinkResolver linkResolver) {
        super(configuration, repo, linkResolver);
        if (configuration == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
    }

    @Override
    protected Map createIndex(@NotNull Collection collection, Map map, @NotNull LinkResolver linkResolver) {
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            Map<TextSource2, List<ReviewComment3>> index = new HashMap();
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
                AbstractRevision revision = (AbstractRevision)iterator.next();
                if (revision instanceof SimpleEvent) {
                    // computeIfAbsent creates a list the first time a repository key appears. For
                    // example, three events from two repositories give two keys, one holding two
                    // comments and one holding one.
                    List<ReviewComment3> list = index.computeIfAbsent(revision.getRepository(), (key) -> {
                        return new ArrayList();
                    });
                    list.add(new ReviewComment3(revision, (String)Assertions.checkNotNull(map.get(revision.getId())), linkResolver));
                    // The list is re-sorted after every insert, so each per-key list is always
                    // kept in ItemComparators.INSTANCE order. For n comments under one key this
                    // costs n sorts.
                    list.sort(ItemComparators.INSTANCE);
                }
            }

            return index;
        }
    }

    @Override
    protected PullRequestIndex createPullRequestIndex(@NotNull Collection collection, Map map, @NotNull RepositoryRoot repository, @NotNull PrioritizedEnvironmentFactory factory, @NotNull LinkResolver linkResolver) {
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else {
            PullRequestIndex index = new PullRequestIndex();
            // Maps every LinkedEvent to its comment. This lets the second loop find a parent's
            // comment by its revision.
            Map<AbstractRevision, ProviderBackedComment> peacks = new HashMap();
            List<LinkedEvent> list = new ArrayList();
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
                AbstractRevision revision = (AbstractRevision)iterator.next();
                if (revision instanceof LinkedEvent) {
                    LinkedEvent event = (LinkedEvent)revision;
                    TextSource2 key = event.getRepository();
                    String text = (String)Assertions.checkNotNull(map.get(revision.getId()));
                    ProviderBackedComment peak = new ProviderBackedComment(event, text, linkResolver);
                    peacks.put(revision, peak);
                    // A revision with no parent is a top-level comment, filed under its repository
                    // key and the revision of its version ref. Replies are held back until every
                    // comment in the collection has been created.
                    if (revision.getParent() == null) {
                        index.addItem(key, event.getVersionRef().getRevision(), peak);
                    } else {
                        list.add((LinkedEvent)revision);
                    }
                }
            }

            // Replies are attached to their parents in sort-key order.
            List<LinkedEvent> sordedCopy = CollectionUtils.sortedCopy(list, (Comparator<LinkedEvent>) (c1, c2) -> {
                return Comparisons.compareNaturally(c1.getSortKey(), c2.getSortKey());
            });
            Iterator sortedIterator = sordedCopy.iterator();

            while(sortedIterator.hasNext()) {
                LinkedEvent event = (LinkedEvent)sortedIterator.next();
                // Because all comments were made in the first loop, a parent is found whether it
                // came before or after the reply in the collection. A reply to a reply nests under
                // that reply. The parent must itself be a LinkedEvent from this same collection,
                // or the lookup does not pass checkNotNull.
                AbstractRevision parent = Assertions.checkNotNull(event.getParent());
                ProviderBackedComment peak = Assertions.checkNotNull(peacks.get(event));
                Assertions.checkNotNull(peacks.get(parent)).addChild(peak);
            }

            return index;
        }
    }
}
