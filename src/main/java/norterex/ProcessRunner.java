package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an external command to its end: its environment is prepared by a consumer, its output
 * streams are read on the given context while the calling thread waits, and a stop request ends
 * the process.
 */
public final class ProcessRunner {
	/**
	 * How often a waiting run looks at its stop request.
	 */
	private static final long POLL_MILLIS = 100;

	private ProcessRunner() {
	}

	/**
	 * Runs the command and returns its standard output as text; a start failure or a non-zero
	 * exit code throws, with the error output in the message.
	 */
	@NotNull
	public static String runCapture(@NotNull List<String> command, @NotNull TaskContext context) throws ExecException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final ByteArrayOutputStream error = new ByteArrayOutputStream();
		final int exitCode = run(command, null, null, output, error, EmptyInputStream.INSTANCE, false, null, null, context);
		if (exitCode != 0) {
			throw new ExecException(command.get(0) + " failed with exit code " + exitCode + ": "
					+ error.toString(Charset.defaultCharset()).trim());
		}
		return output.toString(Charset.defaultCharset());
	}

	/**
	 * Runs the command, copying its output and error output into the given streams.
	 *
	 * @see #run(List, ObjectConsumer, File, CancellableStreamConsumer, CancellableStreamConsumer, InputStream, boolean, Task, Stoppable, TaskContext)
	 */
	public static int run(@NotNull List<String> command,
	                      @Nullable ObjectConsumer environmentConsumer,
	                      @Nullable File workingDir,
	                      @NotNull OutputStream output,
	                      @NotNull OutputStream error,
	                      @NotNull InputStream input,
	                      boolean inputWhileRunning,
	                      @Nullable Task task,
	                      @Nullable Stoppable stoppable,
	                      @NotNull TaskContext context) throws ExecException {
		return run(command, environmentConsumer, workingDir, new CancellableOutputConsumer(output),
				new CancellableOutputConsumer(error), input, inputWhileRunning, task, stoppable, context);
	}

	/**
	 * Runs the command and waits for its end.
	 *
	 * @param environmentConsumer receives the process environment (a mutable {@code Map}) before the
	 *                            start, or null to keep the inherited one
	 * @param workingDir          null for the working directory of this process
	 * @param inputWhileRunning   true to feed the input on the context while the output is read, for
	 *                            commands that read their input only gradually; false to write all
	 *                            input before waiting
	 * @param task                told about the started process and about its end
	 * @param stoppable           polled while waiting; once stopped, the process is ended and
	 *                            {@link CancelledException} thrown
	 * @return the exit code of the process
	 */
	public static int run(@NotNull List<String> command,
	                      @Nullable ObjectConsumer environmentConsumer,
	                      @Nullable File workingDir,
	                      @NotNull CancellableStreamConsumer output,
	                      @NotNull CancellableStreamConsumer error,
	                      @NotNull InputStream input,
	                      boolean inputWhileRunning,
	                      @Nullable Task task,
	                      @Nullable Stoppable stoppable,
	                      @NotNull TaskContext context) throws ExecException {
		final ProcessBuilder builder = new ProcessBuilder(command);
		if (workingDir != null) {
			builder.directory(workingDir);
		}
		if (environmentConsumer != null) {
			environmentConsumer.consume(builder.environment());
		}

		final Process process;
		try {
			process = builder.start();
		}
		catch (IOException e) {
			throw new ExecException("Could not start " + command.get(0) + ": " + e.getMessage(), e);
		}

		if (task != null) {
			task.execute(command, workingDir, new ProcessKiller(process));
		}
		try {
			final AtomicReference<IOException> failure = new AtomicReference<>();
			final CountDownLatch streamsDone = new CountDownLatch(2);
			context.execute(() -> consume(output, process.getInputStream(), failure, streamsDone));
			context.execute(() -> consume(error, process.getErrorStream(), failure, streamsDone));

			if (inputWhileRunning) {
				context.execute(() -> writeInput(input, process, failure));
			}
			else {
				writeInput(input, process, failure);
			}

			try {
				while (!process.waitFor(POLL_MILLIS, TimeUnit.MILLISECONDS)
						|| !streamsDone.await(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
					if (stoppable != null && stoppable.isStopped()) {
						output.cancel();
						error.cancel();
						new ProcessKiller(process).kill();
						throw new CancelledException();
					}
				}
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				new ProcessKiller(process).kill();
				throw new CancelledException();
			}

			final IOException ioFailure = failure.get();
			if (ioFailure != null) {
				throw new ExecException("I/O failed for " + command.get(0) + ": " + ioFailure.getMessage(), ioFailure);
			}
			return process.exitValue();
		}
		finally {
			if (process.isAlive()) {
				process.destroy();
			}
			if (task != null) {
				task.finish();
			}
		}
	}

	private static void consume(@NotNull CancellableStreamConsumer consumer, @NotNull InputStream stream,
	                            @NotNull AtomicReference<IOException> failure, @NotNull CountDownLatch done) {
		try (InputStream in = stream) {
			consumer.consume(in);
		}
		catch (IOException e) {
			failure.compareAndSet(null, e);
		}
		finally {
			done.countDown();
		}
	}

	/**
	 * Copies the input to the process and closes its input, so the process sees the end. Input fed
	 * while the process runs (a command server's requests) reaches it as soon as nothing more is
	 * waiting, so the process can answer before the input ends.
	 */
	private static void writeInput(@NotNull InputStream input, @NotNull Process process,
	                               @NotNull AtomicReference<IOException> failure) {
		try (OutputStream out = process.getOutputStream()) {
			int b;
			while ((b = input.read()) >= 0) {
				out.write(b);
				if (input.available() <= 0) {
					out.flush();
				}
			}
		}
		catch (IOException e) {
			// A process that exits without reading all of its input closes the pipe; that is no
			// failure of the run.
			if (process.isAlive()) {
				failure.compareAndSet(null, e);
			}
		}
	}
}
