package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the blame view's context menu for the blame lines it was opened on, as passed to
 * BlameView.
 */
public interface BlameMenuProvider {
   void fillMenu(@NotNull MenuBuilder menu, @NotNull List lines);
}
