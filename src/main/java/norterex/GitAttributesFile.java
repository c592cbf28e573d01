/*
 * An attributes Section that answers path queries from a lazily built index of its entries.
 * matchRules compiles the entries into RuleGroups of alternating kinds on first use and caches
 * them. removeRules and insertRule then keep that cache in step with edits. Before the first
 * compile they do nothing, because the later build reads the current entries anyway.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GitAttributesFile extends Section {

    /**
     * Null until the first matchRules call; the groups hold the rules in file order, alternating
     * between indexed and plain kinds.
     */
    private List /** <RuleGroup> */  ruleGroups;

    public GitAttributesFile() {
    }

    public GitAttributesFile(String name) {
        super(name);
    }

    /**
     * @param reversed - whether to return the matches in reverse order.
     */
    @NotNull
    public Iterable<IgnoreFileBase> matchRules(@NotNull String path, boolean reversed) {
        if (ruleGroups == null) ruleGroups = compileRules(entries);

        final ArrayList<IgnoreFileBase> all = new ArrayList<IgnoreFileBase>();

        // Group order follows file order; an indexed group adds only the rules filed under exactly
        // this path, and a plain group adds all of its rules.
        for (Object group : ruleGroups) {
            ((RuleGroup) group).collectMatches(path, all);
        }

        if (reversed) Collections.reverse(all);

        return all;
    }

    public void removeRules(Collection rules) {
        if (ruleGroups == null) return;

        for (Object e : ruleGroups) {
            ((RuleGroup)e).removeRules(rules);
        }
    }

    /**
     * position counts rules across all groups; k is walked down group by group while off sums the
     * counts passed. Example with groups of 3 and 2 rules and position 4: the first group leaves k
     * at 1 and off at 3, so the rule lands at index 1 of the second group if its kind matches.
     */
    public void insertRule(int position, IgnoreFileBase rule, IgnoreFileBase after) {
        if (ruleGroups == null) return;

        final boolean isSimple = isSimpleRule(rule, rule.getPattern().getParentPath());
        int k = position; // cursor

        for (int i = 0, off = 0; i < ruleGroups.size(); i++) {
            RuleGroup group = (RuleGroup) ruleGroups.get(i);

            // At the very end of a group, the rule is appended to it when the kinds match.
            // Otherwise it goes to the head of the next group, or into a new group between the
            // two; after the last group it falls through to appending a new group.
            if (k == group.getRuleCount()) {
                if (group.isPatternIndexed() == isSimple) {
                    group.insertRule(k, rule, after);
                    return;
                }
                // next (matching) group
                if (i+1 < ruleGroups.size()) {
                    RuleGroup group2 = (RuleGroup) ruleGroups.get(i+1);
                    if (group2.isPatternIndexed() == isSimple) {
                        group2.insertRule(0, rule, after);
                        return;
                    }
                    RuleGroupBuilder builder = new RuleGroupBuilder();
                    builder.add(rule);
                    ruleGroups.addAll(i+1, builder.build());
                    return;
                }
            } else if (k < group.getRuleCount()) {
                if (group.isPatternIndexed() == isSimple) {
                    group.insertRule(k, rule, after);
                    return;
                }

                // Inside a group of the other kind, the group is rebuilt from count+1 entries
                // starting at off, so the file's entries must already hold the new rule at its
                // place.
                if (k != 0) {
                    // rebuild this group from the file's rules
                    RuleGroupBuilder builder = new RuleGroupBuilder();
                    List<IgnoreFileBase> rules = getEntries();

                    for (int l = 0; l < group.getRuleCount() + 1; l++) {
                        builder.add(rules.get(l + off));
                    }
                    List newGroups = builder.build();
                    ruleGroups.remove(i);
                    ruleGroups.addAll(i, newGroups);
                    return;
                }

                if (i == 0) {
                    RuleGroupBuilder builder = new RuleGroupBuilder();
                    builder.add(rule);
                    ruleGroups.addAll(0, builder.build());
                    return;
                }

                StringBuilder errBuf = new StringBuilder();
                for (Object irule : entries) {
                    errBuf.append(irule).append('\n');
                }

                Diagnostics.fail("An error occurred while building .gitattributes index," +
                        " i = " + i + ", position = " + k + ", config is: \n" + errBuf.toString());

            } else {
                k -= group.getRuleCount();
            }

            off += group.getRuleCount();
        }

        // else, append new
        RuleGroupBuilder builder = new RuleGroupBuilder();
        builder.add(rule);
        ruleGroups.addAll(builder.build());
    }

    @NotNull
    private List compileRules(@NotNull List rules) {
        RuleGroupBuilder builder = new RuleGroupBuilder();

        for (Object p : rules) {
            builder.add((IgnoreFileBase) p);
        }

        List groups = builder.build();
        return groups;
    }

    // To compute rules meant for fast queries
    static boolean isSimpleRule(IgnoreFileBase rule, String rulePathBase) {
        // A simple rule's pattern reports isWildcardPattern and its base path has no glob
        // characters, so that base works as an exact map key in an indexed group.
        return rule.getPattern().isWildcardPattern() && !hasGlobChars(rulePathBase);
    }

    /**
     * True on any of ? [ ] \ ! * or a space.
     */
    private static boolean hasGlobChars(String pattern) {
        for (int i = 0; i < pattern.length(); i++) {

            char c = pattern.charAt(i);
            switch (c) {
                // special chars
                case '?':
                case '[':
                case ']':
                case '\\':
                case '!':
                    // glob star
                case '*':
                    // space separator
                case ' ':
                    return true;
            }
        }
        return false;
    }
}
