/*
 * Stand-in for the Paper API's PersistentDataType: the primitive types a data container stores.
 */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
  PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
  PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

  Class<C> getComplexType();

  /** A type stored as itself. */
  final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
    private final Class<T> type;

    PrimitivePersistentDataType(Class<T> type) {
      this.type = type;
    }

    @Override
    public Class<T> getComplexType() {
      return type;
    }
  }
}
