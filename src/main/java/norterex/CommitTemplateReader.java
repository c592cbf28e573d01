/*
 * Reads the commit message template named by the repository's commit.template setting and returns
 * its text, or null when the setting is blank or the file can't be read. A leading "~/" is
 * expanded against HOME, taken from the process environment after GitExecutable.applyEnvironment
 * adjusts it for the repository directory, with the user home property as fallback. A relative
 * name is resolved against the work tree.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTemplateReader extends WalkerBase {
    private final GitExecutable repoRoot;

    public CommitTemplateReader(@NotNull final GitRepositoryHandle repository,
            @NotNull final GitExecutable repoRoot) {
        super(repository);
        this.repoRoot = repoRoot;
    }

    @Nullable
    public String readCommitTemplate() {
        String templateName = TextUtils.trimToNull(getRepository().getConfig().getString("commit", null, "template"));
        if (templateName == null) {
            return null;
        }

        if (templateName.startsWith("~/")) {
            // A mutable copy is needed because System.getenv returns an unmodifiable map.
            final Map<String, String> environment = new HashMap<String, String>(System.getenv());
            final File repoDir = repoRoot.getDirectory();
            if (repoDir != null) {
                GitExecutable.applyEnvironment(repoDir, environment);
            }
            String home = environment.get("HOME");
            if (home == null) {
                home = SystemProps.userHome;
            }
            // substring(1) keeps the slash: with HOME /home/u, "~/msg.txt" becomes
            // /home/u/msg.txt.
            templateName = home + templateName.substring(1);
        }

        File file = new File(templateName);
        if (!file.isAbsolute()) {
            file = new File(getRepository().getWorkTree(), templateName);
        }

        try {
            final FileInputStream input = new FileInputStream(file);
            try {
                return FileUtils2.readString(input);
            } finally {
                FileUtils2.closeQuietly(input);
            }
        } catch (IOException e) {
            // A read failure is logged and treated the same as having no template.
            log.warn("Could not read commit message template from " + file.getAbsolutePath());
            return null;
        }
    }
}
