/*
 * Reads the user's login-shell environment into a map. It runs bash as a login shell to print a
 * marker line followed by printenv output. It then cuts the captured text after the marker and
 * parses each remaining line as NAME=value, so text printed by login scripts stays out of the
 * variables.
 */
package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.jgit.annotations.NonNull;

public class EnvParser {

    public static final Logger2 LOG = LoggerFactory.getLogger("env.parser");
    private final TaskContext executor;

    public EnvParser(@NonNull TaskContext executor) {
        this.executor = executor;
    }

    public Map<String, String> parseEnvironment() throws ExecException {
        // marker that separates the login shell's own output from the printenv output
        String s = generateRandomString();
        // The leading echo prints a newline, so the marker starts on its own line even if login
        // output ended without one.
        String dmpEnvCommand = "echo && echo " + s + " && /usr/bin/printenv";
        List<String> cmdEnv = Arrays.asList("/bin/bash", "--login", "-c", dmpEnvCommand);
        String env = ProcessRunner.runCapture(cmdEnv, this.executor);

        int i = env.indexOf(s);
        if (i >= 0) {
            env = env.substring(i + s.length());
        } else {
            LOG.warn("Could not find random string");
        }

        Map<String, String> variables = new HashMap<>();
        Iterator iterator = TextUtils.splitLines(env, false).iterator();

        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            this.parseLine(line, variables);
        }

        return variables;
    }

    private void parseLine(String line, Map<String, String> env) {
        // 61 is '='. Splitting at the first one keeps later ones in the value, so A=b=c maps A to
        // b=c.
        int index = line.indexOf(61);
        String value;
        // Skips lines with no '=', a leading '=', or '=' as the last character, so FOO= is
        // dropped. Blank lines, such as the one left after the marker, are skipped without a
        // warning.
        if (index <= 0 || index >= line.length() - 1) {
            if (line.length() != 0) {
                LOG.warn("skipping line: " + line);
            }

        } else {
            value = line.substring(0, index);
            // A repeated name keeps the later value and logs a warning.
            String previous = env.put(value, line.substring(index + 1));
            if (previous != null) {
                LOG.warn("duplicate key " + value);
            }

        }
    }

    /**
     * Builds 20 letters from draws of 0-51. A draw of 0-25 is added to 'a' (3 gives d), while
     * 26-51 has 26 subtracted and is added to 'A' (30 gives E).
     */
    private static String generateRandomString() {
        Random random = new Random();
        StringBuilder randomString = new StringBuilder();

        for (int i = 0; i < 20; ++i) {
            int charCode = random.nextInt(52);
            char ch = 65;
            if (charCode >= 26) {
                charCode = charCode - 26 + ch;
            } else {
                ch = 97;
                charCode += ch;
            }

            randomString.append((char) charCode);
        }

        return randomString.toString();
    }
}
