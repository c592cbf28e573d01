/*
 * Dialog that lets the user choose a character encoding. createContent builds the encoding chooser
 * and preselects the initial charset's name. onAffirmation turns the chosen name into a Charset
 * before the base class finishes confirming, so getCharset already holds the result when a close
 * listener reads it.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EncodingDialog extends OptionDialog {
   private static final Logger2 log = LoggerFactory.getLogger("deepgit.setEncoding");
   private final EncodingChooser encodingCombo = new EncodingChooser();
   private final Charset initialCharset;
   /**
    * Written only in onAffirmation.
    */
   private Charset selectedCharset;

   public EncodingDialog(Charset initialCharset, DialogParent parent) {
      super(268437616, "Configure Encoding", "Specify the encoding which should be used for processing and viewing files. Note, that UTF-8 encoding will be auto-detected, regardless of the configuration here.", parent);
      this.initialCharset = initialCharset;
      this.affirmativeAction().setName("Set Encoding");
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Composite comboPanel = this.encodingCombo.createControl(parent);
         // When there is no initial charset, null is passed, so the chooser starts with no
         // encoding selected.
         this.encodingCombo.setEncoding(this.initialCharset != null ? this.initialCharset.name() : null);
         if (comboPanel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return comboPanel;
         }
      }
   }

   @Override
   protected void onAffirmation() {
      String encoding = this.encodingCombo.getEncoding();

      try {
         // A null name from the chooser means no encoding was chosen, and it becomes a null
         // Charset instead of causing a lookup.
         this.selectedCharset = encoding != null ? Charset.forName(encoding) : null;
      } catch (UnsupportedCharsetException e) {
         // An unsupported name is logged and treated the same as no choice, so the dialog still
         // closes normally.
         log.error(e.getMessage(), e);
         this.selectedCharset = null;
      }

      // selectedCharset is assigned before delegating, so it is already set for anything
      // super.onAffirmation triggers.
      super.onAffirmation();
   }

   @Nullable
   public Charset getCharset() {
      // Null until onAffirmation runs, or when no or an unsupported encoding was chosen.
      return this.selectedCharset;
   }
}
