/*
 * Offers a text-file encoding choice: a labelled field listing an optional system-default entry
 * followed by every charset the JVM can both read and write. createEncodingPanel builds the field
 * and must run before getEncoding, setEncoding or accept, which all use it. Each entry in choices
 * maps a label to an encoding, where null stands for the system default.
 */
package norterex;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EncodingChooser {
    private static final Logger2 log = LoggerFactory.getLogger("encodings");
    private static List supportedEncodings = null;
    private final List choices = new ArrayList();
    private SettingField listView;

    public EncodingChooser() {
        String systemDefault = System.getProperty("file.encoding");
        if (systemDefault != null) {
            choices.add(new BlockSplit("System Default (" + systemDefault + ")", null));
        }
    }

    @Nullable
    public String getEncoding() {
        int selectedIndex = this.listView.getSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < this.choices.size()) {
            // Indices below choices.size() are the leading entries, so the system-default entry
            // yields null; other indices and typed text fall through to the field text.
            return (String) ((BlockSplit) this.choices.get(selectedIndex)).getSecond();
        }

        String text = this.listView.getText();
        if (!isSupported(text)) {
            throw new AssertFailedException(text);
        } else {
            return text;
        }
    }



    public void setEncoding(@Nullable String encoding) {
        for (int i = 0; i < this.choices.size(); i++) {
            // Objects.equals lets a null encoding select the system-default entry; a name with no
            // entry is put in as text, while null without that entry changes nothing.
            if (Objects.equals(((BlockSplit) this.choices.get(i)).getSecond(), encoding)) {
                this.listView.select(i);
                return;
            }
        }

        if (encoding != null) {
            this.listView.setText(encoding);
        }
    }

    @NotNull
    public Composite createControl(Composite parent) {
        return this.createEncodingPanel("Text File Encoding", null, parent);
    }

    @NotNull
    public Composite createEncodingPanel(String label, @Nullable ItemGroup group, Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);


        this.listView = new SettingField(label, panel);

        List items = new ArrayList();

        BlockSplit choice;

        // The update clause adds the label of the pair just read, so field index i matches choices
        // index i.
        for (Iterator i = this.choices.iterator(); i.hasNext(); items.add(choice.getFirst())) {
            choice = (BlockSplit) i.next();
        }

        items.addAll(getSupportedEncodings());

        this.listView.setItems(items);
        this.listView.setText(SystemProps.fileEncoding);


        GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

        h.addColumnScaled(0, group);

        h.addColumnPadding();

        h.addColumnGrow();

        h.placeItem(this.listView, h.addRowFixed(), 0);

        return panel;
    }

    public void accept(MnemonicAssigner assigner) {
        this.listView.applyStyle(assigner);
    }

    private static boolean isSupported(String encoding) {
        // Any failure opening a reader or a writer for the name, unknown names included, counts as
        // unsupported.
        try {

            new InputStreamReader(EmptyInputStream.INSTANCE, encoding).close();


            new OutputStreamWriter(NullOutputStream.INSTANCE, encoding).close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static List getSupportedEncodings() {
        // Built once and kept in a static list shared by all instances; later calls return the
        // same list.
        if (supportedEncodings == null) {
            supportedEncodings = new ArrayList();
            Iterator i = Charset.availableCharsets().keySet().iterator();

            while (i.hasNext()) {
                String encoding = (String) i.next();
                if (isSupported(encoding)) {
                    supportedEncodings.add(encoding);
                } else {
                    log.debug("Unsupported encoding: " + encoding);
                }
            }

            supportedEncodings.sort(Comparisons.comparator);
        }

        return supportedEncodings;
    }
}
