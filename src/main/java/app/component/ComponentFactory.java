package app.component;

import android.content.Context;

import h7.c_2;
import h7.e_2;
import h7.r_2;

/**
 * Builds DI components that register {@link DeviceKey} entries.
 */
public class ComponentFactory {

    /**
     * Creates a fixed-value key component.
     */
    public static c_2<?> createKeyed(String keyName, String value) {
        // The value is fixed when the component is created.
        return c_2.l(DeviceKey.create(keyName, value), DeviceKey.class);
    }

    /**
     * Creates a context-dependent key component.
     *
     * @param keyName  the name for the key
     * @param accessor extracts a string from a {@link Context}
     */
    public static c_2<?> createForContext(String keyName,
            Stringifier<Context> accessor) {

        // The accessor is not called here. It runs later, in resolve, with keyName and accessor
        // captured by the lambda.
        return c_2.m(DeviceKey.class)
                .b(r_2.k(Context.class))
                .f(c -> resolve(keyName, accessor, c))
                .d();
    }

    private static DeviceKey resolve(String keyName, Stringifier accessor,
            e_2 container) {
        Context ctx = container.a(Context.class);
        // The key value is whatever the accessor returns for the Context taken from the container.
        return DeviceKey.create(keyName, accessor.format(ctx));
    }

    /** Extracts a string from a typed source. */
    public interface Stringifier<T> {
        String format(T source);
    }
}
