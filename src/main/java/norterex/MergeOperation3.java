package norterex;

/**
 * Named constants for the ways branches can be joined; the name is the stored key.
 */
public class MergeOperation3 extends NamedConstant {
   public static final MergeOperation3 MERGE = new MergeOperation3("merge");
   public static final MergeOperation3 MERGE_COMMIT = new MergeOperation3("merge-commit");
   public static final MergeOperation3 REBASE = new MergeOperation3("rebase");

   private MergeOperation3(final String name) {
      super(name);
   }
}
