/*
 * Menu action wrapping an already initialized tool invocation; it applies only while that
 * invocation reports itself valid, and running it runs the invocation directly without a dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SingleActionTask extends ContextAction {
	final ToolInvocation runner;
	final ToolActionFactory builder;

	SingleActionTask(ToolActionFactory builder, Object selectable, ToolInvocation tempRunner) {
		super(selectable);

		this.builder = builder;

		this.runner = tempRunner;
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		return runner.isValid();
	}

	protected void runAction(@NotNull Object selectable) {
		runner.run();
	}

	@Override
	protected void performOn(@NotNull Object selectable) {
		runAction(selectable);
	}
}
