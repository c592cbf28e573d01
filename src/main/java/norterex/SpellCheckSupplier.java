package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Service interface for spell check related operations.
 */
public interface SpellCheckSupplier {

    /**
     * Null switches checking off; the highlighter then keeps no error list.
     */
    @Nullable
    SpellCheckSource supplySpellCheck();
}
