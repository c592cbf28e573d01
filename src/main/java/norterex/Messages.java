/*
 * Builds "Merge" and "Create" label strings. The overloads that take a LabelSet add a space and
 * the set's third label, so a third label of "change" gives "Merge change".
 */
package norterex;

public class Messages {

   public static String merge(LabelSet labels) {
      return "Merge " + labels.getThird();
   }

   public static String merge() {
      return "Merge";
   }

   public static String create(LabelSet labels) {
      return "Create " + labels.getThird();
   }

   public static String create() {
      return "Create";
   }
}
