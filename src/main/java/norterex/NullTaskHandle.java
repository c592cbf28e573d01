/*
 * TaskHandle that accepts no value and throws AppException from fail; TaskHandle.create returns
 * this class.
 */
package norterex;

final class NullTaskHandle implements TaskHandle {

    @Override
    public boolean accepts(IndexedValue2 providedValue) {
        return false;
    }

    @Override
    public void fail() {
        throw new AppException();
    }
}
