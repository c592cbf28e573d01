/*
 * Drives the searchable command list: each change of the filter text runs findMatches, which sorts
 * the actions into four match tiers. applyFilter then re-sorts that list by how recently each
 * action was run and preselects the first enabled entry. isAcceptable records the picked entry's
 * action, and refresh runs it and moves its id to the front of the shared recent list. drawItem
 * paints an optional checkbox, followed by two label renderers.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;

final class ActionSearchPanel extends FilterableListPanel {
    /**
     * Case-insensitive matcher for the first tier, applied to the action's own name.
     */
    private final MatcherFactory nameMatcher = new CaseInsensitiveFactory(
            PrefixGlobFactory.trailingSpaceFactory);
    /**
     * Wraps the name matcher in an AnyOfMatcherFactory; it serves the second and third tiers, on
     * the action's own name and on the provider's display name.
     */
    private final MatcherFactory prefixMatcher = new AnyOfMatcherFactory(this.nameMatcher);
    /**
     * Case-insensitive contains-style matcher, used only for the last tier on the display name.
     */
    private final MatcherFactory wordMatcher = new CaseInsensitiveFactory(
            ContainsMatcherFactory.containsFactory);

    private final ActionProvider actionProvider;
    /**
     * Shared with the FindCommandAction that opened this panel, so the recent order survives from
     * one opening to the next; index 0 is the most recently run action.
     */
    private final List recentActions;
    private final LabelRenderer checkBoxRenderer;
    private final LabelRenderer nameRenderer;

    /**
     * Set by isAcceptable and read by refresh; while it is null, refresh does nothing.
     */
    private UiAction selectedAction;

    public ActionSearchPanel(ActionProvider actionProvider,
                             List recentActions,
                             ValueHolder2 searchHistory,
                             DialogParent settings) {
        super(FindCommandAction.commandName(), "Action name",
                searchHistory, settings);
        this.actionProvider = actionProvider;
        this.recentActions = recentActions;
        this.checkBoxRenderer = new LabelRenderer(new OptionOffHandler(this)) ;
        this.nameRenderer = new LabelRenderer(new OptionOnHandler(this)) ;
    }

    /**
     * Space left for text is width minus 2*horSpacing, reduced again by any checkbox. For example,
     * width 300, horSpacing 4 and a 13-pixel box give checkboxWidth 21 and indentWidth 271.
     */
    protected void drawItem(final ActionSearchEntry e, int x, final int y,
                            int width, final int rowHeight,
                            final int horSpacing, final boolean selected,
                            final Color foreground, final Color background,
                            final Event event) {
        int indentWidth = width - 2 * horSpacing;

        final TriState2 tone = e.getTone();
        // UNSET entries get no checkbox, so their labels start at the original x.
        if (tone != TriState2.UNSET) {
            // On Windows the box is a Unicode ballot-box glyph plus a space, measured with
            // stringExtent. On other platforms it is drawn by CheckboxRenderer with 2*horSpacing
            // of padding.
            if (Platform2.isWindows()) {
                StringBuilder nameB = new StringBuilder();
                nameB.append(tone == TriState2.FALSE
                        ? "\u2610" : "\u2611")
                        .append(' ');
                final String name = nameB.toString();

                final int checkboxWidth = event.gc.stringExtent(name).x;

                event.gc.drawString(name, x, y, true);

                x += checkboxWidth;
                indentWidth -= checkboxWidth;
            } else {
                final int checkboxWidth = CheckboxRenderer.getBoxSize(event.gc)
                        + 2 * horSpacing;

                CheckboxRenderer.drawCheckboxState(event.gc, x, y, rowHeight, tone,
                        e.state_.isEnabled(),
                        background, foreground, null);
                // Resets the row colors on the gc so the labels drawn next use the row's
                // foreground and background.
                event.gc.setBackground(background);
                event.gc.setForeground(foreground);

                x += checkboxWidth;
                indentWidth -= checkboxWidth;
            }
        }

        // The first renderer returns the width it used. The name renderer starts that width plus a
        // 2*horSpacing gap to the right and gets indentWidth minus that width.
        final int prefWidth = checkBoxRenderer.drawAligned(e, x, y, indentWidth, true, event);
        nameRenderer.drawAligned(e, x + prefWidth + 2 * horSpacing, y, indentWidth - prefWidth, true,
                event);
    }

    @Override
    protected void openShell() {
        // Drops any layout the two renderers hold from an earlier opening before the shell is
        // shown.
        this.checkBoxRenderer.disposeLayout();
        this.nameRenderer.disposeLayout();
    }

    @Override
    protected void applyFilter(String inputText) {
        // An empty result clears the list and skips both the ranking and the preselection.
        List list = findMatches(inputText);
        if (list.isEmpty()) {
            clearItems();
            return;
        }

        // Maps each recent ActionId to its position for RankOrder. List.sort is stable, so entries
        // that RankOrder ranks as equal keep the tier and name order from findMatches.
        Map order = CollectionUtils.indexMap(this.recentActions);
        list.sort(new RankOrder(this, order));

        // Preselects the first enabled entry in ranked order; if none is enabled, null is passed
        // to showItems.
        ActionSearchEntry select = null;
        for (final ActionSearchEntry e : (List<ActionSearchEntry>) list) {
            if (e.state_.isEnabled()) {
                select = e;
                break;
            }
        }

        showItems(list, select);
    }

    /**
     * Stores the entry's action even when it is disabled, but only an enabled action is accepted.
     */
    protected boolean isAcceptable(final ActionSearchEntry e) {
        this.selectedAction = e.state_;
        return this.selectedAction.isEnabled();
    }

    @Override
    protected void refresh() {
        final UiAction action = this.selectedAction;
        if (action == null)
            return;
        // The id is removed before it is inserted at index 0, so each action appears at most once
        // in the recent list. An action without an id still runs but is not recorded.
        final ActionId id = action.getActionId();
        if (id != null) {
            this.recentActions.remove(id);
            this.recentActions.add(0, id);
        }
        action.performWithoutWidget();
    }

    /**
     * Each action lands only in the first tier it matches: own name by nameFilter, own name by
     * prefixFilter, display name by prefixFilter, then display name by containsFilter. Each tier
     * is sorted by NameOrder and the tiers are joined in that order, so a first-tier entry always
     * precedes a second-tier one.
     */
    private List findMatches(String input) {
        final TextMatcher nameFilter = this.nameMatcher.create(input);
        final TextMatcher prefixFilter = this.prefixMatcher.create(input);
        final TextMatcher containsFilter = this.wordMatcher.create(input);
        final List exactNameList = new ArrayList();
        final List prefixNameList = new ArrayList();
        final List prefixMenuList = new ArrayList();
        final List containsMenuList = new ArrayList();
        final Set actions = this.actionProvider.getActions();
        for (final UiAction uiAction : (Set<UiAction>) actions) {
            final String actionName = this.actionProvider.getActionName(uiAction);
            // Actions without a display name are left out of the search entirely.
            if (actionName == null) {
                continue;
            }
            final String actionNamei = uiAction.getName();
            if (nameFilter.doesMatch(actionNamei)) {
                exactNameList.add(new ActionSearchEntry(actionName, uiAction));
            } else if (prefixFilter.doesMatch(actionNamei)) {
                prefixNameList.add(new ActionSearchEntry(actionName, uiAction));
            } else if (prefixFilter.doesMatch(actionName)) {
                prefixMenuList.add(new ActionSearchEntry(actionName, uiAction));
            } else if (containsFilter.doesMatch(actionName)) {
                containsMenuList.add(new ActionSearchEntry(actionName, uiAction));
            }
        }
        final NameOrder order = new NameOrder(this);
        exactNameList.sort(order);
        prefixNameList.sort(order);
        prefixMenuList.sort(order);
        containsMenuList.sort(order);
        exactNameList.addAll(prefixNameList);
        exactNameList.addAll(prefixMenuList);
        exactNameList.addAll(containsMenuList);
        return exactNameList;
    }

    /**
     * Bridge from the untyped base class; an item that is not an ActionSearchEntry throws
     * ClassCastException.
     */
    @Override
    protected boolean isAcceptable(final Object o) {
        return this.isAcceptable((ActionSearchEntry) o);
    }

    /**
     * Bridge that casts the item and delegates to the typed drawItem.
     */
    @Override
    protected void drawItem(final Object o, final int x, final int y,
                            final int width, final int rowHeight, final int horSpacing, final boolean selected,
                            final Color foreground, final Color background, final Event event) {
        this.drawItem((ActionSearchEntry) o, x, y, width, rowHeight, horSpacing, selected, foreground, background, event);
    }
}
