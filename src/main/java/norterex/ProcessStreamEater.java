package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads output of external process in separate thread, to prevent the process
 * from blocking when its output is not consumed.
 *
 * Also supports copying the output to streams.
 */
public final class ProcessStreamEater implements Runnable {
	public static void eat(
			@NotNull Process process,
			@NotNull TaskContext taskContext) {
		eat(process, null, null, taskContext);
	}

	@Override
	public void run() {
		Logger2 log = LoggerFactory.getLogger("q.process");
		// Counts down before reading so the caller waits only for thread start, not end of stream.
		counter.countDown();
		log.debug(name + " started reading");
		try {
			while (true) {
				int in = input.read();
				if (in == -1) {
					break;
				}
				// Hex and printable character logged per byte only when debug is on.
				if (log.isDebugEnabled()) {
					log.debug(
							name
							+ ": "
							+ TextUtils.toHexString(in, 2)
							+ ((in >= 32) & (in < 128) ? " " + ((char) in) : "")
					);
				}
				// Without an output stream the data is discarded.
				if (output != null) {
					output.write(in);
				}
			}
			log.debug(name + ": reached end of stream");
		} catch (IOException exception) {
			// Errors are logged; the stream is not closed here.
			log.error("error reading process output/error", exception);
		}
	}
	
	private ProcessStreamEater(
			@NotNull String name,
			@NotNull InputStream inputStream,
			@Nullable OutputStream outputStream,
			@NotNull CountDownLatch counter) {
		this.name = name;
		this.input = inputStream;
		this.output = outputStream;
		this.counter = counter;
	}
	
	private static void eat(
			@NotNull Process process,
			@Nullable OutputStream outOutput,
			@Nullable OutputStream errOutput,
			@NotNull TaskContext taskContext) {
		// One count for each of the two eaters.
		CountDownLatch counter = new CountDownLatch(2);
		taskContext.execute(new ProcessStreamEater("out", process.getInputStream(), outOutput, counter));
		taskContext.execute(new ProcessStreamEater("err", process.getErrorStream(), errOutput, counter));
		Logger2 log = LoggerFactory.getLogger("q.process");
		log.debug("waiting until each eater process has been started");
		try {
			// Returns once both readers have started; on interrupt it only logs and returns
			// without restoring the interrupt flag.
			counter.await();
		} catch (InterruptedException e) {
			log.error("interrupted waiting for process-reading threads to start", e);
		}
	}
	
	/**
	  Name of this eater, like "out" or "err", to differentiate in
	  the logging-output which stream the data originates from.
	  @see #input
	 */ 
	private final String name;
	
	/**
	 * Stream of process-output to read.
	 */
	private final InputStream input;
	
	/**
	 * Stream the read output is copied to, if any.
	 */
	private final OutputStream output;
	
	/**
	 * Counter to reduce to signal the thread was started.
	 */
	private final CountDownLatch counter;
}
