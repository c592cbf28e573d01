/*
 * Every key stroke method funnels into accelerators, which validates both the default and the Mac
 * stroke and then passes only the stroke for the running platform to applyKeyStroke; the icon
 * methods go to applyIcon. Methods return this so calls can be chained, and subclasses decide
 * where the values are stored.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Sets the key strokes and the icon of an action. */
public abstract class ShortcutBuilder {
    protected abstract void applyKeyStroke(Accelerator keyStroke);

    protected abstract void applyIcon(@NotNull Image image, @Nullable String description, @NotNull String tooltip);

    protected ShortcutBuilder() {
    }

    @NotNull
    public final ShortcutBuilder keyStrokeCodes(int keyCode, int modifiers) {
        return keyStroke(Accelerator.of(keyCode, modifiers));
    }

    @NotNull
    public final ShortcutBuilder keyStroke(@Nullable Accelerator keyStroke) {
        // The same stroke is used on every platform.
        return accelerators(keyStroke, keyStroke);
    }

    /** Uses the given key codes on Macs, or the non-mac values on other platforms. */
    @NotNull
    public final ShortcutBuilder keyStrokes(int defaultKeyCode, int defaultModifiers, int macKeyCode, int macModifiers) {
        // A modifier value of 0 means no stroke for that platform, so a key without modifiers
        // cannot be set here; keyStrokes(k, 0, k2, m) sets only the Mac stroke.
        Accelerator nonMacStroke = (defaultModifiers != 0) ? Accelerator.of(defaultKeyCode, defaultModifiers) : null;
        Accelerator macStroke = (macModifiers != 0) ? Accelerator.of(macKeyCode, macModifiers) : null;
        return accelerators(nonMacStroke, macStroke);
    }

    @NotNull
    public final ShortcutBuilder accelerators(@Nullable Accelerator defaultKeyStroke, @Nullable Accelerator macKeyStroke) {
        // Both strokes are checked on every platform, so an invalid Mac stroke also fails on other
        // systems.
        if (macKeyStroke != null) {
            checkKeyStroke(macKeyStroke, true);
        }

        if (defaultKeyStroke != null) {
            checkKeyStroke(defaultKeyStroke, false);
        }

        Accelerator keyStroke = Platform2.isMac() ? macKeyStroke : defaultKeyStroke;
        // A null stroke for the running platform leaves the target unchanged instead of clearing
        // it.
        if (keyStroke != null) {
            applyKeyStroke(keyStroke);
        }

        return this;
    }

    @NotNull
    public final ShortcutBuilder icon(@NotNull Image icon, @NotNull String tooltip) {
        // Passing null as the description means ActionRegistry2.actionsWith does not count this
        // action as having a tooltip.
        applyIcon(icon, null, tooltip);
        return this;
    }

    @NotNull
    public final ShortcutBuilder iconWithTooltip(@NotNull Image icon, @NotNull String toolbarText, @NotNull String tooltip) {
        applyIcon(icon, toolbarText, tooltip);
        return this;
    }

    private void checkKeyStroke(Accelerator keyStroke, boolean alt) {
        int keyCode = keyStroke.getKeyCode();

        // Mac strokes (alt true) get a narrower typable set, because isTypable excludes one key
        // code only for them.
        Assertions.check(isTypable(keyCode, alt), keyCode + " should not be used by default");

        if (alt) {
            // Beyond being typable, Mac strokes may not use this key code or any of the three code
            // and modifier pairs below.
            Assertions.check(keyCode != 16777225);
            Assertions.check(!Objects.equals(keyStroke, Accelerator.of(4194304, 44)));
            Assertions.check(!Objects.equals(keyStroke, Accelerator.of(4194304, 72)));
            Assertions.check(!Objects.equals(keyStroke, Accelerator.of(4259840, 72)));
        }
    }

    /**
     * Whitelist of the key codes allowed in default strokes: letters, digits, the ranges below and
     * a fixed set of single codes.
     */
    private boolean isTypable(int keyCode, boolean alt) {
        // F1 to F12
        if (MathUtil.inRange(16777226L, keyCode, 16777237L)) {
            return true;
        }

        if (MathUtil.inRange('A', keyCode, 'Z')) {
            return true;
        }

        if (MathUtil.inRange('0', keyCode, '9')) {
            return true;
        }

        // arrow keys
        if (MathUtil.inRange(16777217L, keyCode, 16777220L)) {
            return true;
        }

        if (!alt && keyCode == 16777225) {
            return true;
        }

        return keyCode == 27 || keyCode == 9 || keyCode == 8 || keyCode == 13 || keyCode == ',' || keyCode == '.' || keyCode == '-' || keyCode == ' ' || keyCode == 16777223 || keyCode == 16777221 || keyCode == 127 || keyCode == 16777224
                || keyCode == 16777222 || keyCode == 16777263
                || keyCode == 16777258 || keyCode == 16777261 || keyCode == 16777259;
    }
}
