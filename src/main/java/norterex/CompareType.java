/*
 * Closed set of the two diff comparisons, each with a persistent name and a display label.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CompareType extends NamedConstant {
   /**
    * The constructor is private, so these two are the only instances, and the code compares them
    * with ==.
    */
   public static final CompareType INDEX_VS_HEAD = new CompareType("index-vs-head", "HEAD vs. Index");
   public static final CompareType WORKING_TREE_VS_INDEX = new CompareType("working-tree-vs-index", "Index vs. Working Tree");
   public static final List<CompareType> VALUES;
   private final String description;

   private CompareType(final String name, final String description) {
      super(name);
      this.description = description;
   }

   public String getDescription() {
      return this.description;
   }

   static {
      // VALUES is unmodifiable and lists the working-tree comparison first; CompareSettings
      // matches stored names against it.
      VALUES = Collections.unmodifiableList(Arrays.asList(WORKING_TREE_VS_INDEX, INDEX_VS_HEAD));
   }
}
