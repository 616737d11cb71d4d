/*
 * RowBinder for runtimes without record support. isRecord always answers false, and the accessor,
 * constructor and component-name lookups each throw UnsupportedOperationException. Callers must
 * check isRecord first and reach the other three methods only for a class it accepts, which never
 * happens here.
 */
package reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import reflection.RowBinder;

public final class RecordSupport extends RowBinder {
    @Override
    public final Method getAccessor(Class recordClass, Field field) {
        throw new UnsupportedOperationException("Records are not supported on this JVM, this method should not be called");
    }

    @Override
    public final Constructor getCanonicalConstructor(Class recordClass) {
        throw new UnsupportedOperationException("Records are not supported on this JVM, this method should not be called");
    }

    @Override
    public final String[] getComponentNames(Class recordClass) {
        throw new UnsupportedOperationException("Records are not supported on this JVM, this method should not be called");
    }

    @Override
    public final boolean isRecord(Class recordClass) {
        return false;
    }
}
