package norterex;

/**
 * Fixed set of validity states compared by identity; toString gives the label.
 */
public final class ValidityStatus {
   public static final ValidityStatus VALID = new ValidityStatus("valid");
   public static final ValidityStatus BARE = new ValidityStatus("bare");
   public static final ValidityStatus PRESENT_BUT_DEFECTIVE = new ValidityStatus("present but defect");
   public static final ValidityStatus MISSING = new ValidityStatus("missing");
   public static final ValidityStatus INCOMPLETE = new ValidityStatus("incomplete");
   private final String label;

   private ValidityStatus(String pLabel) {
      this.label = pLabel;
   }

   public String toString() {
      return this.label;
   }
}
