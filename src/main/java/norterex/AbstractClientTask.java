/*
 * Opens a client environment for the changeset's root, runs a subclass operation against it, and
 * closes the client once it was created. execute passes the stored changeset, line list, codec and
 * separator to performOperation. If both the operation and close fail, the close failure is
 * attached to the operation's exception as suppressed. Afterwards execute always notifies file
 * monitoring about the changeset's file. When the operation did not finish, it also redraws the
 * preview on the UI thread.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractClientTask extends AbstractCommand2 {
   private final Changeset request;
   private final LineList context;
   private final ComparePreview lock;
   private final TextCodec index;
   private final LineSeparator target;
   private final EnvironmentFactory clientFactory;

   /**
    * Subclass hook that does the actual work with the open client; it must not close the client,
    * because execute closes it afterwards.
    */
   protected abstract void performOperation(
      Changeset request, LineList context, TextCodec contentList, LineSeparator lineSeparators, @NotNull ClientEnvironment client) throws IOException;

   protected AbstractClientTask(
      final @NotNull Changeset request,
      final @NotNull LineList context,
      final @NotNull TextCodec index,
      final @NotNull LineSeparator target,
      final @NotNull EnvironmentFactory clientFactory,
      final @NotNull ComparePreview lock) {
      this.request = request;
      this.context = context;
      this.lock = lock;
      this.index = index;
      this.target = target;
      this.clientFactory = clientFactory;
   }

   @Override
   protected final @Nullable EdtResult execute(final @NotNull ProgressMonitor monitor, final @NotNull CancelToken cancelToken) throws NorteRexException {
      // success becomes true only after performOperation returns normally; the outer finally reads
      // it to decide whether the preview must be redrawn.
      boolean success = false;
      final @Nullable EdtResult nullable = null;
      final EdtResult result;
      try {
         final ClientEnvironment client = this.clientFactory.createClientEnvironment(this.request.getRoot());
         // complete keeps the operation's failure so that a failing close is added to it as
         // suppressed instead of replacing it, as try-with-resources would do.
         Throwable complete = null;
         try {
            this.performOperation(this.request, this.context, this.index, this.target, client);
            success = true;
            result = nullable;
         } catch (final Throwable thrown) {
            complete = thrown;
            throw thrown;
         } finally {
            if (client != null) {
               if (complete != null) {
                  try {
                     client.close();
                  } catch (final Throwable closeFailure) {
                     complete.addSuppressed(closeFailure);
                  }
               } else {
                  client.close();
               }
            }
         }
      } catch (final IOException e) {
         // IO errors from the operation or from close come out wrapped in NorteRexException.
         throw new NorteRexException(e);
      } finally {
         // A failed operation may have left the preview out of step with the files, so it is
         // refreshed on the UI thread, keeping the scroll position.
         if (!success) {
            UiThread.syncExecUnless(() -> {
               this.lock.refreshView(ScrollMode.PRESERVE);
            }, this.lock);
         }
         // Runs on success and failure alike, so file status views pick up whatever the operation
         // managed to change.
         FileMonitorController.fileChanged(this.request.getFile(), DepthLevel.EMPTY);
         FileMonitorController.refreshAll();
      }
      return result;
   }
}
