/*
 * RuleSet with no nested scopes: lookup always returns null, and RuleSet.empty builds it with no
 * pattern, scope, info rules or parent, so every query through it finds no scope and gives the
 * default answers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootAttributes extends RuleSet {

    private RootAttributes(@Nullable UnixPath pattern, @Nullable Scope node) {
        super(pattern, node, null, null, null);
    }

    @Override
    protected RuleSet lookup(@NotNull UnixPath pattern, @NotNull RuleSet parent) {
        return null;
    }

    RootAttributes(UnixPath pattern, Scope node, AttributesConstructorMarker marker) {
        this(pattern, node);
    }
}
