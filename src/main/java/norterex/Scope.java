/*
 * One level of a chain of attribute scopes; each level has a prefix and a parser for rules
 * relative to that prefix. check offers a path to this scope's parser and then to each ancestor in
 * turn, sharing one done set across the whole walk.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.util.RawParseUtils2;

public class Scope {
    private final String prefix;
    private final Scope parent;
    private final AttributesParser matcher;

    public Scope(AttributesParser matcher, String prefix, Scope parent) {
        String path = RawParseUtils2.ensureTrailingSlash(prefix);
        path = RawParseUtils2.stripLeadingSlash(path);
        this.matcher = matcher;
        this.prefix = path;
        this.parent = parent;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void check(String path, AttributeFilter visitor) {
        this.checkRecursive(path, visitor, new HashSet());
    }

    private boolean checkRecursive(String path, AttributeFilter visitor, Set done) {
        path = RawParseUtils2.stripLeadingSlash(path);
        // A path outside this prefix skips this parser but is still passed to the parent, whose
        // prefix may cover it.
        if (path.startsWith(this.prefix)) {
            String relative = path.substring(this.prefix.length());
            if (!this.matcher.matchRules(relative, visitor, done)) {
                return false;
            }
        }

        // A false from any matchRules call stops the walk and propagates upward; check discards
        // the final result.
        return this.parent != null && !this.parent.checkRecursive(path, visitor, done) ? false : true;
    }
}
