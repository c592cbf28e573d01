package norterex;

/**
 * Holds one string value unchanged.
 */
public class NamedValue2
{
   private final String value;
   
   public NamedValue2(String logName)
   {
      this.value = logName;
   }
   
   public String getValue()
   {
      return this.value;
   }
}
