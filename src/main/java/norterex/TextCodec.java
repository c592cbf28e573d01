/*
 * Combines writer creation, line separator supply and reader creation in one type.
 */
package norterex;

public interface TextCodec extends WriterFactory, LineSeparatorProvider, ReaderFactory {

}
