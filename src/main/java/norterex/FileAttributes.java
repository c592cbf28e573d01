/*
 * RuleSet whose nested scopes come from .gitattributes files on disk: lookup resolves the pattern
 * against the root directory and, when that folder holds the file, builds a child whose scope is
 * chained to the parent's node and which shares the directory and info rules.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileAttributes extends RuleSet {

    private final File directory;

    private FileAttributes(@Nullable UnixPath pattern, @Nullable Scope node, @NotNull File directory, @Nullable AttributesParser rules, @Nullable RuleSet parent) {
        super(pattern, node, rules, parent, null);
        this.directory = directory;
    }

    @Override
    protected RuleSet lookup(@NotNull UnixPath pattern, @NotNull RuleSet parent) {
        File folder = new File(this.directory, pattern.getPath());
        Scope node = RuleSet.loadWorkTreeAttributes(parent.node, folder, pattern);
        // A folder without .gitattributes gives null, so this level adds no child.
        return node != null ? new FileAttributes(pattern, node, this.directory, this.rules, parent) : null;
    }

    FileAttributes(UnixPath pattern, Scope node, File directory, AttributesParser rules, RuleSet parent, AttributesConstructorMarker marker) {
        this(pattern, node, directory, rules, parent);
    }
}
