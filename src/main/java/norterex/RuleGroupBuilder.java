/*
 * Cuts rules, in the order added, into runs of simple rules indexed by base path and runs of other
 * rules kept in plain lists; each run becomes a RuleGroup. Example: simple a, simple b, other c,
 * simple d gives an indexed group with a and b, a plain group with c, then an indexed group with
 * d.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a sequence of rules into {@link RuleGroup}s.
 */
class RuleGroupBuilder {
    private final List groups = new ArrayList();
    private Map patternGroups;
    private List plainRules;

    public RuleGroupBuilder() {
    }

    public void add(IgnoreFileBase rule) {
        // Rules without a pattern are left out of every group.
        if (rule.getPattern() == null) return;

        if (patternGroups == null || plainRules == null) {
            patternGroups = new HashMap();
            plainRules = new ArrayList();
        }

        String key = rule.getPattern().getParentPath();

        if (GitAttributesFile.isSimpleRule(rule, key)) {

            if (plainRules.size() > 0) {
                groups.add(new RuleGroup(null, plainRules));
                plainRules = new ArrayList();
            }

            List rules = (List) patternGroups.get(key);
            if (rules == null) {
                rules = new ArrayList(1);
                patternGroups.put(key, rules);
            }
            rules.add(rule);

        } else {

            if (patternGroups.size() > 0) {
                groups.add(new RuleGroup(patternGroups, null));
                patternGroups = new HashMap();
            }
            plainRules.add(rule);
        }
    }

    public List build() {
        // Adding one kind flushes the other, so at most one pending run exists here.
        if (patternGroups != null && patternGroups.size() > 0) {
            groups.add(new RuleGroup(patternGroups, null));
        } else if (plainRules != null && plainRules.size() > 0) {
            groups.add(new RuleGroup(null, plainRules));
        }

        return groups;
    }
}
