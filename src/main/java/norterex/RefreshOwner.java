/*
 * Command host that hands each request to a TaskRunner3. schedule, addListener and isBusy pass
 * straight through. setRunner wraps the runner in an ExecutingCommandRunner together with the
 * subclass's encoding of it and the EdtHolder, then schedules it. execute starts a
 * CommandRefreshTask for the source and output, with the output's follow-up action. Subclasses
 * supply the encodings and the finisher built for a set of files.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshOwner implements CommandHost {
   private final TaskRunner3 backend;
   private final EdtHolder codec;
   final CommandOutputManager factory;

   protected RefreshOwner(@NotNull TaskRunner3 backend, @NotNull EdtHolder codec, @NotNull CommandOutputManager factory) {
      this.factory = factory;
      this.backend = backend;
      this.codec = codec;
   }

   @Override
   public final void schedule(@NotNull UpdateRequest runnable) {
      this.backend.schedule(runnable);
   }

   @Override
   public final void addListener(@NotNull Startable listener) {
      this.backend.addListener(listener);
   }

   @Override
   public final void setRunner(@NotNull CommandRunner2 runner) {
      // encodeRequest is called here, before scheduling, on the caller's thread.
      this.backend.schedule(new ExecutingCommandRunner(runner, this.encodeRequest(runner), this.codec));
   }

    @Override
    public void execute(@NotNull CommandSource source, @NotNull OutputSource output) {
      this.backend.start(output.getFollowUpAction(), new CommandRefreshTask(this, output, source));
   }

   protected abstract RefreshFinisher buildFinisher(Set files, CommandSource source);

   protected abstract Object encodeRequest(CommandRunner2 runner);

   protected abstract Object encodeKey(CommandSource source);

    @Override
    public boolean isBusy() {
      return this.backend.isBusy();
   }
}
