/*
 * Bundles one rule's pattern text, option tokens and raw line, with the pattern compiled once at
 * construction; index is assigned by RuleIndex.addRule.
 */
package norterex;

import java.util.Arrays;

class IgnoreRule {
    final String pattern;
    final Option[] tokens;
    final String raw;
    final PathPattern matcher;
    int index;

    public IgnoreRule(String pattern, Option[] tokens, String raw) {
        this.pattern = pattern;
        this.tokens = tokens;
        this.raw = raw;
        this.matcher = PathPattern.compile(pattern);
    }

    @Override
    public String toString() {
        return this.pattern + "=" + Arrays.toString(this.tokens);
    }
}
