/*
 * Answers attribute and lockable queries from a cache of RuleSets keyed by directory. Each query
 * takes the rules cached for the path's parent directory, or for the root itself, and asks that
 * RuleSet about the full path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class HierarchicalRules extends HierarchicalCache<RuleSet> implements PathAttributesSource {
   public HierarchicalRules(@NotNull Path rootDir, @NotNull RuleSet initial) {
      super(rootDir, initial);
   }

   @Override
   public AttributeResult getAttributes(UnixPath key) {
      // For example, a query for /a/b.txt is answered by the RuleSet cached for /a.
      return this.lookup(parentKey(key)).getAttributes(key);
   }

   @Override
   protected RuleSet resolveLevel(Path rootDir, @NotNull UnixPath level, @NotNull RuleSet parent) {
      // The parent's RuleSet derives this level's rules, and the parent itself is passed along as
      // the second argument.
      return parent.lookup(level, parent);
   }

   /**
    * Returns the lockable state.
    */
   public boolean isLockable(UnixPath key) {
      return this.lookup(parentKey(key)).isLockable(key);
   }

   // Rules for a path come from its parent directory; the root uses itself.
   @NotNull
   private static UnixPath parentKey(UnixPath key) {
      if (!key.isRoot()) {
         return key.requireParent();
      }
      return key;
   }
}
