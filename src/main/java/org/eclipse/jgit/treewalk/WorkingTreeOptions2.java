package org.eclipse.jgit.treewalk;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Config.SectionParser;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.CoreConfig.AutoCRLF;

public class WorkingTreeOptions2 {
    /** A {@link SectionParser} for getting WorkingTreeOptions2 from a {@link Config}. */
    public static final SectionParser PARSER = WorkingTreeOptions2::new;


    /**
     * Read from core.filemode but not exposed by any accessor in this class.
     */
    private final boolean fileMode;

    private final AutoCRLF autoCrlf;

    /* Value of the configuration key core.eol, or null if unset.
     */
    private final String eol;


    /**
     * Package-private, so instances come only through PARSER. An unset core.filemode reads as true
     * and an unset core.autocrlf as FALSE, so autoCrlf is never null.
     */
    WorkingTreeOptions2(final Config config) {
        fileMode = config.getBoolean(ConfigConstants.CONFIG_CORE_SECTION, ConfigConstants.CONFIG_KEY_FILEMODE, true);
        autoCrlf = config.getEnum(
                ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_AUTOCRLF, AutoCRLF.FALSE);
        eol = config
                .getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_EOL);
    }

    /**
     * Retrieves the configuration key {@code core.autocrlf}:
     *
     * @return the policy to apply when working with cross-platform line endings,
     *         never <code>null</code>
     */
    public AutoCRLF getAutoCrlf() {
        return autoCrlf;
    }

    /**
     * Retrieves the configuration key {@code core.eol}.
     *
     * @return the value of {@code core.eol} or null
     *         if unset
     */
    public String getEol() {
        return eol;
    }

}
