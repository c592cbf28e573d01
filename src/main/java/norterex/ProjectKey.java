/*
 * Wraps a single string value, stored as given and returned by getValue.
 */
package norterex;

public class ProjectKey
{
   private final String value;
   
   public ProjectKey(String logName)
   {
      this.value = logName;
   }
   
   public String getValue()
   {
      return this.value;
   }
}
