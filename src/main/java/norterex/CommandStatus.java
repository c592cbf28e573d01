/*
 * A fixed set of three named statuses, each with a numeric code from 0 to 2; the private
 * constructor keeps the set to the constants declared here.
 */
package norterex;

public final class CommandStatus extends NamedConstant {
   public static final CommandStatus OK = new CommandStatus("ok", 0);
   public static final CommandStatus RUNNING_COMMAND = new CommandStatus("runningCommand", 1);
   public static final CommandStatus UNSAVED_CHANGES = new CommandStatus("unsavedChanges", 2);
   private final int code;

   private CommandStatus(String name, int code) {
      super(name);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
