/*
 * Builds a git config invocation from the arguments GitCliCommand adds, then appends one argument
 * made from the key and the value.
 */
package norterex;

import java.io.File;

public class ConfigCommand extends GitCliCommand {
    private String value;
    private String key;

    public ConfigCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "config");
    }

    public ConfigCommand setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return this.key;
    }

    public ConfigCommand setValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        ArgList args = super.addArgs(command);
        // The key and value are joined with a dot into a single argument, so key user and value
        // name give user.name.
        args.add(getKey() + "." + getValue());
        return args;
    }
}
