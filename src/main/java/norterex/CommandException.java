package norterex;

/**
	A failure triggered by an execution of a command.
**/
public class CommandException
  extends NorteRexException {

	//*** Constructor

	public CommandException(String message, String detail) {
		super(message, detail); }
}
