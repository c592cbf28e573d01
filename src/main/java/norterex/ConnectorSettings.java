/*
 * Immutable bundle of four connector layout options; fromProperties copies the current values of
 * the four property objects into a new instance, and equals and hashCode compare the four fields
 * as values.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;

public class ConnectorSettings {
    private static final BooleanProperty forkRightMostProp = new ForkRightMostSetting();
    private static final BooleanProperty preserveUntilForkProp = new PreserveUntilForkSetting();
    private static final IntProperty maxConnectorLengthProp = new MaxConnectorLengthSetting();
    private static final IntProperty rectilinearityProp = new RectilinearitySetting();
    private final int maxConnectorLength;
    private final int rectilinearity;
    private final boolean forkRightMost;
    private final boolean preserveUntilFork;

    @NotNull
    public static ConnectorSettings fromProperties() {
        ConnectorSettings settings = new ConnectorSettings(maxConnectorLengthProp.getValue(), rectilinearityProp.getValue(), forkRightMostProp.getValue(), preserveUntilForkProp.getValue());
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return settings;
        }
    }

    public ConnectorSettings(int maxConnectorLength, int rectilinearity, boolean forkRightMost, boolean preserveUntilFork) {
        this.maxConnectorLength = maxConnectorLength;
        this.rectilinearity = rectilinearity;
        this.forkRightMost = forkRightMost;
        this.preserveUntilFork = preserveUntilFork;
    }

    @Override
	public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the two flag hashes cancel
        // whenever both flags are equal: (100, 0, true, true) and (100, 0, false, false) both hash
        // to 100 ^ 0 = 100, and equals still tells them apart.
        return this.maxConnectorLength ^ this.rectilinearity ^ Boolean.hashCode(this.forkRightMost) ^ Boolean.hashCode(this.preserveUntilFork);
    }

    @Override
	public boolean equals(Object other) {
        // Any non-ConnectorSettings argument, null included, is unequal.
        if (!(other instanceof ConnectorSettings)) {
            return false;
        } else {
            ConnectorSettings settings = (ConnectorSettings)other;
            return this.maxConnectorLength == settings.maxConnectorLength && this.rectilinearity == settings.rectilinearity && this.forkRightMost == settings.forkRightMost && this.preserveUntilFork == settings.preserveUntilFork;
        }
    }

    /**
     * Widened to long for callers, while the value is held as int.
     */
    long getMaxConnectorLength() {
        return (long)this.maxConnectorLength;
    }

    int getRectilinearity() {
        return this.rectilinearity;
    }

    boolean isForkRightMost() {
        return this.forkRightMost;
    }

    boolean isPreserveUntilFork() {
        return this.preserveUntilFork;
    }
}
