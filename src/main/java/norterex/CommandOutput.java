package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
	A {@link DelegatingCommandListener} that collects output and error lines and can
	create a {@link CommandException} from them.
**/
public abstract class CommandOutput
  extends DelegatingCommandListener {

	protected CommandOutput(@NotNull CommandListener delegate) {
		super(delegate); }

	/**
	 * exitCode is not used here; empty output gives null rather than "".
	 */
	public @Nullable String getOutput(int exitCode) {

		if(output.length() > 0) {
			return output.toString(); }

		else {
			return null; }
	}

	public @Nullable String getError() {

		if(error.length() > 0) {
			return error.toString(); }

		else {
			return null; }
	}

	/**
		Appends a line to the output; a newline is inserted if the output buffer is not empty.
	**/
	protected final void appendOutput(String newLine) {

		if(output.length() > 0) {
			output.append("\n"); }

		output.append(newLine); }

	/**
		Appends a line to the error; a newline is inserted if the error buffer is not empty.
	**/
	protected final void appendError(String newLine) {

		if(error.length() > 0) {
			error.append("\n"); }

		error.append(newLine); }

	/**
		Creates a {@link CommandException} from the collected output and error. Without
		output, the message names the failed operation and its return code.
	**/
	public final CommandException toFailure(String result, int exitCode) {

		// Output takes priority over the generic message; error lines go to the detail.
		String message = getOutput(exitCode);
		if(message == null) {
			message = result + " failed (return code " + exitCode + ")"; }

		return new CommandException(message, getError()); }

	//*** Attributes

	private final StringBuilder output = new StringBuilder();
	
	private final StringBuilder error = new StringBuilder();
}
