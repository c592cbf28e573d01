/*
 * Runs a loop, meant for its own thread, that opens a directory through JNA's Kernel32 and blocks
 * in ReadDirectoryChangesW over its whole subtree. Each batch of changes goes to
 * WinFileMonitor.queueEvents as FileChangeEvent objects. activeGate stays signaled until stop
 * resets it; idleGate is signaled before each blocking read and when run ends, and start awaits
 * it.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class WinDirectoryWatcher implements Runnable {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.file.monitor");
    /**
     * Loaded once at class initialization; a loading failure is only logged and leaves this null.
     */
    private static Kernel32 kernel32;

    static {
        try {
            kernel32 = Native.loadLibrary("Kernel32", Kernel32.class, W32APIOptions.UNICODE_OPTIONS);
            LOG.info("JNA initialized.");
        } catch (Throwable e) {
            LOG.error(e);
            kernel32 = null;
        }
    }

    private final File directory;
    private final WinFileMonitor listener;
    private final Gate activeGate;
    private final Gate idleGate;
    private final int bufferSize;

    public WinDirectoryWatcher(@NotNull File directory, @NotNull WinFileMonitor listener, int bufferSize) {
        this.bufferSize = bufferSize;
        this.directory = directory;
        this.listener = listener;
        this.activeGate = new Gate(true);
        this.idleGate = new Gate(false);
    }

    @Override
    public void run() {
        File directory = this.directory;
        int flags = 33554432;

        try {
            // Each outer pass opens a fresh handle. A new pass happens only after the inner loop
            // breaks on a zero-length result.
            while(this.activeGate.isSignaled()) {
                WinNT.HANDLE handle = kernel32.CreateFile(directory.getAbsolutePath(), Integer.MIN_VALUE, 7, null, 3, flags, null);

                try {
                    // An open failure is logged with the last error code and ends the thread
                    // without retrying.
                    if (WinBase.INVALID_HANDLE_VALUE.equals(handle)) {
                        LOG.error("Unable to open " + directory + " (" + kernel32.GetLastError() + ")");
                        return;
                    }

                    int eventMask = 31;
                    WinNT.FILE_NOTIFY_INFORMATION notifyInformation = new WinNT.FILE_NOTIFY_INFORMATION(this.bufferSize);
                    IntByReference intRef = new IntByReference();

                    while(this.activeGate.isSignaled()) {
                        this.idleGate.signal();
                        if (!kernel32.ReadDirectoryChangesW(handle, notifyInformation, notifyInformation.size(), true, eventMask, intRef, null, null)) {
                            int errorCode = kernel32.GetLastError();
                            LOG.error("ReadDirectoryChangesW failed on " + directory + ": '" + errorCode + "' (" + errorCode + ")");
                            return;
                        }

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("ReadDirectoryChangesW returned: infoLength=" + intRef.getValue());
                        }

                        // A successful read that reports zero bytes means the changes did not fit
                        // the buffer; one INFINITY-depth event on the whole directory replaces
                        // them.
                        if (intRef.getValue() == 0) {
                            LOG.warn("File-monitor overflow for " + directory);
                            this.listener.queueEvents(Collections.singletonList(new FileChangeEvent(directory, DepthLevel.INFINITY)));
                            break;
                        }

                        List<FileChangeEvent> list = this.parseChanges(directory, notifyInformation);
                        // Null means an unrecognized action, which ends the thread.
                        if (list == null) {
                            return;
                        }

                        this.listener.queueEvents(list);
                    }
                } finally {
                    // Runs on every exit of the inner loop, including the overflow break, so each
                    // pass closes its own handle.
                    kernel32.CloseHandle(handle);
                }
            }
        } finally {
            // Also signaled on exit, so a caller waiting in start is released even when the
            // directory could not be opened.
            this.idleGate.signal();
        }
    }

    /**
     * Call after handing this runnable to a thread, as WinFileMonitor.watch does.
     */
    public void start() {
        this.idleGate.await();
    }

    /**
     * The thread leaves only after its current blocking read returns and the loop condition is
     * checked again.
     */
    public void stop() {
        this.activeGate.reset();
    }

    /**
     * read() copies the native buffer into the structure before its fields are used. Action 0 adds
     * nothing, action 3 gives an EMPTY-depth event, actions 1, 2, 4 and 5 give INFINITY-depth
     * events, and any other value aborts the whole batch with null.
     */
    private List<FileChangeEvent> parseChanges(File directory, WinNT.FILE_NOTIFY_INFORMATION operationInfo) {
        List<FileChangeEvent> list = new ArrayList<>();
        operationInfo.read();

        while(true) {
            File file = new File(directory, operationInfo.getFilename());
            FileChangeEvent fileChange;

            switch (operationInfo.Action) {
                case 0:
                    fileChange = null;
                    break;
                case 1:
                    fileChange = new FileChangeEvent(file, DepthLevel.INFINITY);
                    break;
                case 2:
                    fileChange = new FileChangeEvent(file, DepthLevel.INFINITY);
                    break;
                case 3:
                    fileChange = new FileChangeEvent(file, DepthLevel.EMPTY);
                    break;
                case 4:
                    fileChange = new FileChangeEvent(file, DepthLevel.INFINITY);
                    break;
                case 5:
                    fileChange = new FileChangeEvent(file, DepthLevel.INFINITY);
                    break;
                default:
                    LOG.error("Unrecognized file action '" + operationInfo.Action + "'");
                    return null;
            }

            if (fileChange != null) {
                list.add(fileChange);
            }

            operationInfo = operationInfo.next();
            if (operationInfo == null) {
                return list;
            }
        }
    }
}
