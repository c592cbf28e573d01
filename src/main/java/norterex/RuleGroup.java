/*
 * Holds a slice of a file's rules in one of two shapes. One is a map from base path to rules, so a
 * query takes only the rules filed under its exact path; the other is a plain list that every
 * query takes whole. Exactly one shape is non-null. ruleCount is counted once at construction,
 * then adjusted by removeRules and insertRule, because GitAttributesFile places insertions by
 * counting rules.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A group of rules, either indexed by the base of their literal patterns or kept as a plain list.
 * Built by {@link RuleGroupBuilder}.
 */
class RuleGroup {
    private final Map /** <String, List<IgnoreFileBase>> */ rulesByPattern;
    private final List /** <IgnoreFileBase> */ unpatternedRules;
    private int ruleCount;

    public RuleGroup(Map index, List rulesWithoutPatterns) {
        // Checked only when assertions are enabled.
        assert (index == null) != (rulesWithoutPatterns == null); // xor

        this.rulesByPattern = index;
        this.unpatternedRules = rulesWithoutPatterns;

        int ruleCount = 0;

        if (index != null) {
            for (Object o : index.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                List rules = (List) e.getValue();
                if (rules != null) ruleCount += rules.size();
            }
        } else if (unpatternedRules != null) {
            ruleCount = unpatternedRules.size();
        }

        this.ruleCount = ruleCount;
    }

    final boolean isPatternIndexed() {
        return rulesByPattern != null;
    }

    final int getRuleCount() {
        return ruleCount;
    }

    public void collectMatches(@NotNull String path, List all) {
        if (rulesByPattern != null) {
            List matches = (List) rulesByPattern.get(path);
            if (matches != null) {
                all.addAll(matches);
            }
        } else if (unpatternedRules != null) {
            all.addAll(unpatternedRules);
        }
    }

    public void removeRules(Collection rules) {
        for (Object p : rules) {
            IgnoreFileBase rule = (IgnoreFileBase) p;

            // Indexed groups skip rules with no pattern, since such rules have no key to look up.
            if (rulesByPattern != null) {
                PathPattern2 pattern = rule.getPattern();
                if (pattern == null)
                    continue;

                List list = (List) rulesByPattern.get(pattern.getParentPath());
                if (list != null) {
                    int sz = list.size();
                    list.remove(rule);
                    // List.remove drops at most the first equal rule, so the count falls by 0 or
                    // 1, and a key whose list becomes empty is dropped from the map.
                    this.ruleCount -= sz - list.size();
                    if (list.size() == 0) {
                        rulesByPattern.remove(pattern.getParentPath());
                    }
                }
                continue;
            }

            if (unpatternedRules != null) {
                int sz = unpatternedRules.size();
                unpatternedRules.remove(rule);
                this.ruleCount -= sz - unpatternedRules.size();
            }
        }
    }

    /**
     * In an indexed group i is ignored: the rule goes to the front of its base path's list when
     * after is null, and right behind after otherwise. When after is not in that list, indexOf
     * gives -1, so the rule also goes to the front.
     */
    public void insertRule(int i, IgnoreFileBase rule, IgnoreFileBase after) {
        if (rulesByPattern != null) {
            PathPattern2 pattern = rule.getPattern();
            if (pattern == null)
                return;

            List list = (List) rulesByPattern.get(pattern.getParentPath());
            if (list == null) {
                list = new ArrayList(1);
                rulesByPattern.put(pattern.getParentPath(), list);
            }

            if (after == null)
                list.add(0, rule);
            else
                list.add(list.indexOf(after) + 1, rule);

            this.ruleCount++;
            return;
        }

        if (unpatternedRules != null) {
            unpatternedRules.add(i, rule);
            this.ruleCount++;
        }
    }
}
