package norterex;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.jetbrains.annotations.NotNull;

/**
 * The transfer type of drags between the tables of the application. It carries only a marker;
 * the dragged items themselves stay in {@link DragData}, so they never leave the process.
 */
final class DropTypes {
    private static final String TYPE_NAME = "norterex-table-items";
    private static final int TYPE_ID = Transfer.registerType(TYPE_NAME);
    private static final Transfer TRANSFER = new TableItemsTransfer();

    private DropTypes() {
    }

    @NotNull
    static Transfer getTransfer() {
        return TRANSFER;
    }

    private static final class TableItemsTransfer extends ByteArrayTransfer {
        @Override
        protected int[] getTypeIds() {
            return new int[]{TYPE_ID};
        }

        @Override
        protected String[] getTypeNames() {
            return new String[]{TYPE_NAME};
        }

        @Override
        public void javaToNative(Object object, TransferData transferData) {
            // Whatever the drag source hands over, only the marker crosses the native layer.
            super.javaToNative(TYPE_NAME.getBytes(StandardCharsets.UTF_8), transferData);
        }

        @Override
        public Object nativeToJava(TransferData transferData) {
            Object bytes = super.nativeToJava(transferData);
            return bytes instanceof byte[] ? new String((byte[])bytes, StandardCharsets.UTF_8) : null;
        }
    }
}
