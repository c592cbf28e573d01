/*
 * Reduces a HotSpot fatal error log to a short report and a list of CrashFlag values. The static
 * parse method reads the log line by line through a forward-only state machine: the '#' header
 * first, then the summary, host, time, thread, process and system sections. Each section is
 * entered only when its header appears while the state is still below it. From each section it
 * copies only chosen lines and replaces the command line with a known name. It also collects the
 * process id and page file sizes, which decide the Windows memory flags at the end. The instance
 * only holds the finished text and flags.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotSpotErrorLogParser {
    // parser states, numbered in the order the sections appear in the log
    private static final int STATE_START = nextStateId();
    /**
     * Each state is numbered by the order of these initializers, so states compare in log order:
     * STATE_START is 1 and STATE_SYSTEM is 9.
     */
    private static final int STATE_HEADER = nextStateId();
    private static final int STATE_BODY = nextStateId();
    private static final int STATE_SUMMARY = nextStateId();
    private static final int STATE_HOST = nextStateId();
    private static final int STATE_TIME = nextStateId();
    private static final int STATE_THREAD = nextStateId();
    private static final int STATE_PROCESS = nextStateId();
    private static final int STATE_SYSTEM = nextStateId();
    /**
     * Declared without an initializer so that the increments made by the constants above are kept;
     * an explicit "= 0" here would run after them and reset the counter. After class setup it
     * equals the highest state, STATE_SYSTEM.
     */
    private static int stateCounter;
    private final String report;
    private final List problems;

    private static int nextStateId() {
        return ++stateCounter;
    }

    /**
     * Input is decoded as UTF-8 and read until its end, or until a dashed line after the system
     * section; the stream is not closed here.
     */
    public static HotSpotErrorLogParser parse(InputStream input, OperatingSystem os) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        StringBuilder report = new StringBuilder();
        int state = STATE_START;
        FrameSection stackSection = null;
        // -1 marks a size or pid that was not found or could not be parsed, which keeps the flag
        // checks at the end from firing.
        long totalPageFile = -1L;
        long freePageFile = -1L;
        int pid = -1;
        List flags = new ArrayList();

        String originalLine;
        for(originalLine = reader.readLine(); originalLine != null; originalLine = reader.readLine()) {
            // The first line moves the state from START to HEADER. The first line that does not
            // start with '#' ends the header and switches to BODY, and that line itself is
            // dropped.
            if (state <= STATE_HEADER) {
                state = STATE_HEADER;
                if (!originalLine.startsWith("#")) {
                    state = STATE_BODY;
                }
                else {
                    // Only these recognised header lines are copied; other '#' lines are left out
                    // of the report.
                    if (originalLine.equals("# A fatal error has been detected by the Java Runtime Environment:") || originalLine.startsWith("# JRE version: ") || originalLine.startsWith("# Java VM:  ") || originalLine.startsWith("#  Internal Error ") || originalLine.startsWith("#  Error: ") || originalLine.startsWith("#  Out of Memory Error ") || originalLine.matches("#  EXCEPTION_ACCESS_VIOLATION (.*) at pc=.*, pid=.*, tid=.*") || originalLine.equals("# There is insufficient memory for the Java Runtime Environment to continue.") || originalLine.matches("# Native memory allocation \\(mmap\\) failed to map .* bytes for Failed to commit area from .* to .* of length .*\\.") || originalLine.matches("# Native memory allocation \\(malloc\\) failed to allocate .* bytes for .*")) {
                        addLine(originalLine, report);
                    }

                    if (originalLine.matches("#  EXCEPTION_IN_PAGE_ERROR (.*) at pc=.*, pid=.*, tid=.*")) {
                        addLine(originalLine, report);
                        flags.add(CrashFlag.EXCEPTION_IN_PAGE_ERROR);
                    }

                    // Example: "... pid=1234, tid=5678" sets pid to 1234. The greedy prefix picks
                    // the last "pid=" on the line. A "pid=" followed by no digit leaves an empty
                    // group, whose parse fails, so the previous value stays.
                    if (originalLine.contains("pid=")) {
                        Pattern pattern = Pattern.compile(".*pid=([0-9]*).*");
                        Matcher matcher = pattern.matcher(originalLine);
                        if (matcher.matches() && matcher.groupCount() >= 1) {
                            try {
                                pid = Integer.parseInt(matcher.group(1));
                            } catch (NumberFormatException ignore) {
                                // pid stays unknown
                            }
                        }
                    }
                }
            }
            else if (state < STATE_SUMMARY && originalLine.equals("---------------  S U M M A R Y ------------")) {
                // A section header is accepted only while the state is below it, so a section
                // never re-opens. A repeated or out-of-order header falls through to the
                // dashed-line branch and is dropped.
                state = STATE_SUMMARY;
                addLine("", report);
                addLine(originalLine, report);
                addLine("", report);
            }
            else if (state < STATE_HOST && originalLine.matches("Host: .*")) {
                // Host and Time lines are also taken before the summary header, as long as no
                // later state has been reached.
                state = STATE_HOST;
                addLine(originalLine, report);
            }
            else if (state < STATE_TIME && originalLine.matches("Time: .*")) {
                state = STATE_TIME;
                addLine(originalLine, report);
            }
            else if (state < STATE_THREAD && originalLine.equals("---------------  T H R E A D  ---------------")) {
                state = STATE_THREAD;
                addLine("", report);
                addLine(originalLine, report);
                addLine("", report);
            }
            else if (state < STATE_PROCESS && originalLine.equals("---------------  P R O C E S S  ---------------")) {
                state = STATE_PROCESS;
                addLine("", report);
                addLine(originalLine, report);
                addLine("", report);
            }
            else if (state < STATE_SYSTEM && originalLine.equals("---------------  S Y S T E M  ---------------")) {
                state = STATE_SYSTEM;
                addLine("", report);
                addLine(originalLine, report);
                addLine("", report);
            }
            else if (originalLine.startsWith("------")) {
                // any section after the last known one ends the parsing
                if (state >= stateCounter) {
                    // Reached only once the system section is open, since stateCounter then equals
                    // STATE_SYSTEM. Dashed lines that are not an expected header are dropped in
                    // earlier states.
                    break;
                }
            }
            else if (state != STATE_START) {
                // Lines in BODY, SUMMARY, HOST and TIME that match none of the branches above are
                // not copied.
                if (state == STATE_THREAD) {
                    if (originalLine.matches("Current thread \\(.*\\)\\: .*")) {
                        stackSection = null;
                        addLine(originalLine, report);
                        addLine("", report);
                    }
                    else if (originalLine.matches("siginfo: .*")) {
                        stackSection = null;
                        addLine(originalLine, report);
                    }
                    else if (originalLine.matches("")) {
                        // A blank line closes the open frame list. It is copied only when a list
                        // was open, so each copied list ends with exactly one blank line.
                        if (stackSection != null) {
                            addLine(originalLine, report);
                        }

                        stackSection = null;
                    }
                    else if (originalLine.matches("Stack: .*")) {
                        stackSection = FrameSection.STACK;
                        addLine(originalLine, report);
                    }
                    else if (originalLine.matches("Native frames: .*")) {
                        stackSection = FrameSection.NATIVE;
                        addLine(originalLine, report);
                    }
                    else if (originalLine.matches("Java frames: .*")) {
                        stackSection = FrameSection.JAVA;
                        addLine(originalLine, report);
                    }
                    else if (originalLine.matches("Current CompileTask:.*")) {
                        stackSection = FrameSection.COMPILE_TASK;
                        addLine(originalLine, report);
                    }
                    else if (stackSection == FrameSection.STACK) {
                        // From the raw stack, only the error-during-reporting markers are kept;
                        // other lines are dropped.
                        if (originalLine.matches("\\[error occurred during error reporting.*")) {
                            addLine(originalLine, report);
                        }
                    }
                    else if (stackSection == FrameSection.NATIVE) {
                        // Native frames are kept only when they start with one of the letters C,
                        // V, v, J, j or A followed by a blank; other lines in the list are
                        // dropped.
                        if (originalLine.matches("[CVvJjA] .*")) {
                            addLine(originalLine, report);
                        }
                    }
                    else if (stackSection == FrameSection.JAVA) {
                        // Java frames are kept only when they start with j, J or v followed by a
                        // blank.
                        if (originalLine.matches("[jJv] .*")) {
                            addLine(originalLine, report);
                        }
                    }
                    else if (stackSection == FrameSection.COMPILE_TASK && originalLine.matches("C[0-9]: .*")) {
                        addLine(originalLine, report);
                    }
                }
                else if (state == STATE_PROCESS) {
                    if (originalLine.startsWith("java_command: ")) {
                        // only the known main class is reported, not the full command line
                        String name = originalLine.substring("java_command: ".length());
                        // The checks run in this order, so a command starting with NorteRex wins
                        // even if it also contains one of the later names. Each of the three
                        // helper names also adds HELPER_APPLICATION_CRASHED, once per matching
                        // line.
                        if (name.startsWith("NorteRex")) {
                            addLine("java_command: NorteRex", report);
                        }
                        else if (name.contains("SdSshMain")) {
                            addLine("java_command: SdSshMain", report);
                            flags.add(CrashFlag.HELPER_APPLICATION_CRASHED);
                        }
                        else if (name.contains("SgAskPasswordMain")) {
                            addLine("java_command: SgAskPasswordMain", report);
                            flags.add(CrashFlag.HELPER_APPLICATION_CRASHED);
                        }
                        else if (name.contains("SgCredentialsHelperMain")) {
                            addLine("java_command: SgCredentialsHelperMain", report);
                            flags.add(CrashFlag.HELPER_APPLICATION_CRASHED);
                        }
                        else if (name.contains("bootloader.jar")) {
                            addLine("java_command: bootloader.jar", report);
                        }
                        else if (name.contains("com.miratra.QBootLoader")) {
                            addLine("java_command: com.miratra.QBootLoader", report);
                        }
                        else {
                            // Any other command is reported as <unknown>, so no part of it reaches
                            // the report.
                            addLine("java_command: <unknown>", report);
                        }
                    }
                }
                else if (state == STATE_SYSTEM) {
                    // Example: "Memory: 4k page, physical 16G(2G free), swap 8G(100M free)" gives
                    // a total of 8589934592 bytes and a free size of 104857600 bytes. The match
                    // must cover the whole line, so any text after "free)" makes it fail and the
                    // sizes keep their earlier values.
                    if (originalLine.startsWith("Memory: ")) {
                        addLine(originalLine, report);
                        Pattern pattern = Pattern.compile(".*, swap ([0-9]*[kMG])\\(([0-9]*[kMG]) free\\)");
                        Matcher matcher = pattern.matcher(originalLine);
                        if (matcher.matches() && matcher.groupCount() >= 2) {
                            totalPageFile = parseSize(matcher.group(1));
                            freePageFile = parseSize(matcher.group(2));
                        }
                    }
                    else if (originalLine.startsWith("TotalPageFile size ")) {
                        // A second line format carrying the same two sizes. When both formats
                        // appear, the values from the later line win.
                        addLine(originalLine, report);
                        Pattern pattern = Pattern.compile("TotalPageFile size ([0-9]*[kMG]) \\(AvailPageFile size ([0-9]*[kMG])\\)");
                        Matcher matcher = pattern.matcher(originalLine);
                        if (matcher.matches() && matcher.groupCount() >= 2) {
                            totalPageFile = parseSize(matcher.group(1));
                            freePageFile = parseSize(matcher.group(2));
                        }
                    }
                }
            }
        }

        // on Windows, less than 256 MB free page file hints at a memory shortage
        if (os == OperatingSystem.win && freePageFile >= 0L && freePageFile < 268435456L) {
            flags.add(CrashFlag.LOW_FREE_PAGEFILE);
            // Example: 100M free with an 8G total is below both 268435456 and 17179869184 bytes,
            // giving LOW_FREE_PAGEFILE and LOW_TOTAL_PAGEFILE. The total and pid checks only run
            // inside the low-free case.
            if (totalPageFile >= 0L && totalPageFile < 17179869184L) {
                flags.add(CrashFlag.LOW_TOTAL_PAGEFILE);
            }

            // An unknown pid stays -1 and fails this test.
            if (pid > 50000) {
                flags.add(CrashFlag.BIG_PROCESS_ID);
            }
        }

        // EXCEPTION_IN_PAGE_ERROR and the helper flag are added on any operating system. The list
        // keeps the order in which flags were found and can repeat a flag if its line appears more
        // than once.
        return new HotSpotErrorLogParser(report.toString(), flags);
    }

    private HotSpotErrorLogParser(String report, List problems) {
        this.report = report;
        this.problems = problems;
    }

    public String getReport() {
        return this.report;
    }

    /**
     * Callers get a read-only view of the flags, in the order they were found.
     */
    public List getProblems() {
        return Collections.unmodifiableList(this.problems);
    }

    // parses sizes like "512M"; returns -1 if the number is invalid
    private static long parseSize(String value) {
        long factor;
        // Suffixes are case-sensitive: "512M" gives 512 × 1048576 = 536870912, while "512K" goes
        // whole to parseLong and yields -1.
        if (value.endsWith("G")) {
            factor = 1073741824L;
            value = value.substring(0, value.length() - 1);
        }
        else if (value.endsWith("M")) {
            factor = 1048576L;
            value = value.substring(0, value.length() - 1);
        }
        else if (value.endsWith("k")) {
            factor = 1024L;
            value = value.substring(0, value.length() - 1);
        }
        else {
            factor = 1L;
        }

        // An empty digit string, as left by "M" alone (which the size regexes allow), also fails
        // to parse and returns -1, so no page file flag comes from it.
        try {
            return Long.parseLong(value) * factor;
        } catch (NumberFormatException ignore) {
            return -1L;
        }
    }

    /**
     * Every report line, including the blank separators, ends with a single "\n".
     */
    private static void addLine(String line, StringBuilder report) {
        report.append(line);
        report.append("\n");
    }
}
