/*
 * Returns the stored text with its first character lowercased, but only when capitalize and
 * lowerFirst are both true and the text is non-empty.
 */
package norterex;

class CaseFormatter {
   private final String text;
   private final boolean lowerFirst;

   public CaseFormatter(String text, boolean lowerFirst) {
      this.text = text;
      this.lowerFirst = lowerFirst;
   }

   public String format(boolean capitalize) {
      // Example: "Stash" with both flags true gives "stash"; an empty string comes back unchanged.
      return !capitalize || !this.lowerFirst || this.text.length() < 1?this.text:Character.toLowerCase(this.text.charAt(0)) + this.text.substring(1);
   }
}
