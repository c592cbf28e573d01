package norterex;

/**
 * Named constants for the ways branches can be joined; the name is the stored key.
 */
public class MergeType extends NamedConstant {
   public static final MergeType MERGE = new MergeType("merge");
   public static final MergeType MERGE_COMMIT = new MergeType("merge-commit");
   public static final MergeType REBASE = new MergeType("rebase");

   private MergeType(final String name) {
      super(name);
   }
}
