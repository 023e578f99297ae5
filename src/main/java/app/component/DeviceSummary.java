package app.component;

import h7.c_2;
import h7.e_2;
import h7.r_2;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins all registered {@link DeviceKey} entries, followed by those held
 * by the {@link DeviceStore}, into one space-separated string.
 */
public class DeviceSummary implements Describable {

    private final String        deviceKeys;
    private final DeviceStore   store;

    DeviceSummary(Set<DeviceKey> components, DeviceStore adminStore) {
        // Registered keys are formatted once here, so later changes to the set are not seen. Store
        // keys are read again on every describe().
        this.deviceKeys = formatEntries(components);
        this.store      = adminStore;
    }

    /**
     * Creates a component that depends on the set of all
     * {@link DeviceKey} entries.
     */
    public static c_2<Describable> component() {
        return c_2.e(Describable.class)
                .b(r_2.m(DeviceKey.class))
                .f(DeviceSummary::create)
                .d();
    }

    private static Describable create(e_2 container) {
        Set<DeviceKey> components = container.g(DeviceKey.class);
        // The store comes from DeviceStore.getInstance(), not from the container.
        DeviceStore adminStore    = DeviceStore.getInstance();
        return new DeviceSummary(components, adminStore);
    }

    /**
     * Joins entries as {@code "name/value"}, space-separated.
     */
    private static String formatEntries(Set<DeviceKey> entries) {
        StringBuilder buf = new StringBuilder();
        Iterator<DeviceKey> it = entries.iterator();
        while (it.hasNext()) {
            DeviceKey e = it.next();
            buf.append(e.getName())
               .append('/')
               .append(e.getValue());
            // A space goes only between entries, so an empty set yields an empty string.
            if (it.hasNext()) buf.append(' ');
        }
        return buf.toString();
    }

    @Override
    public String describe() {
        // With no registered keys but a non-empty store, the result begins with a space.
        if (!store.getKeys().isEmpty()) {
            return deviceKeys + " " + formatEntries(store.getKeys());
        }
        return deviceKeys;
    }
}
