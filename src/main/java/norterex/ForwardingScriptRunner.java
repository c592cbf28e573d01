/*
 * Passes every ScriptRunner and Task call unchanged to a wrapped ScriptRunner, so a subclass
 * overrides only the calls it needs and inherits the rest. The delegate is set once at
 * construction and shared by all forwarding methods, and transform returns whatever token the
 * delegate returns rather than the one passed in.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ForwardingScriptRunner
  implements ScriptRunner {

	//*** Constructor

	protected ForwardingScriptRunner(@NotNull ScriptRunner delegate) {
		this.delegate = delegate; }

	//*** Implementation: ScriptRunner

	@Override
	public void addVariables(@NotNull Map vars) {
		delegate.addVariables(vars); }

	@Override
	public void addDefaults(@NotNull Map vars) {
		delegate.addDefaults(vars); }

	@Override
	public @NotNull CancelToken transform(@NotNull CancelToken cancelToken) {
		return delegate.transform(cancelToken); }

	@Override
	public boolean isDryRun() {
		return delegate.isDryRun(); }

	@Override
	public void finish(@NotNull ScriptStatus scriptStatus) throws NorteRexException {
		delegate.finish(scriptStatus); }

	//*** Implementation: Task

	@Override
	public void execute(
	  @NotNull List command,
	  @Nullable File backgroundlyBinary,
	  @NotNull ProcessKiller additionalInput) {
		delegate.execute(command, backgroundlyBinary, additionalInput); }

	@Override
	public void finish() {
		delegate.finish(); }

	//*** Delegate

	private final	ScriptRunner		delegate;
}
