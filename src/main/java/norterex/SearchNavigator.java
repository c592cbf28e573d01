/*
 * Speed search over the graph panel's items. It compiles the typed text into a case-insensitive
 * contains matcher, walks the item list from a start point chosen by the search type, and selects
 * the first node the filter accepts.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SearchNavigator extends SpeedSearchBase
{
    private final GraphPanel model;
    private final NodeQueryMatcher commitFilter;
    private final MatcherFactory queryCompiler;

    public static SearchNavigator create(@NotNull GraphPanel context, @NotNull NodeQueryMatcher filter)
    {
        return new SearchNavigator(context, filter);
    }

    private SearchNavigator(@NotNull GraphPanel model, @NotNull NodeQueryMatcher filter)
    {
        super(model.getControl());

        this.model = model;
        this.commitFilter = filter;
        this.queryCompiler = CaseInsensitiveFactory.wrapIfCaseInsensitive(
            true,
            ContainsMatcherFactory.containsFactory);
    }

    @Override
    protected boolean search(@NotNull String q, int type1)
    {
        List nodes = model.getItems();
        int nodeCount = nodes.size();
        if (nodeCount == 0)
        {
            return false;
        }

        // With no selection, indexOf gives -1, which is clamped so the search starts at index 0.
        int offset = Math.max(nodes.indexOf(model.getSelectedItem()), 0);
        int type;
        // The search type codes are: -2 for the first match from the top, -1 for the previous
        // match, 0 to start at the current item, 1 for the next match, and 2 for the last match
        // searching up from the bottom. Any other value throws.
        if (type1 == -2)
        {
            // search downwards from the top
            type = +1;
            offset = 0;
        }
        else if (type1 == -1)
        {
            type = -1;
            offset = wrapIndex(offset - 1, nodeCount);
        }
        else if (type1 == 0)
        {
            // starts at "current node"
            type = +1;
        }
        else if (type1 == 1)
        {
            type = +1;
            offset = wrapIndex(offset + 1, nodeCount);
        }
        else if (type1 == 2)
        {
            // search upwards from the bottom
            type = -1;
            offset = nodeCount - 1;
        }
        else
        {
            throw new RegistrationException("unexpected " + type1);
        }

        TextMatcher query = this.queryCompiler.create(q);
        // The loop runs exactly nodeCount steps, moving by type through wrapIndex, so one call
        // tries at most as many items as the list holds and returns false if none match.
        for (int i = 0; i < nodeCount; i++, offset = wrapIndex(offset + type, nodeCount))
        {
            KeyedNode node = (KeyedNode) nodes.get(offset);
            if (node != null && this.commitFilter.matches(node, query))
            {
                this.model.setSelectedItems(true, node);
                return true;
            }
        }
        return false;
    }
}
