// Stand-in for the Polar BLE SDK's battery level filter (not served): lets through only real
// levels (0 to 100 percent), so the "not read yet" -1 is dropped.
package app.ble.services;

import io.reactivex.rxjava3.functions.Predicate;

public final class BatteryLevelMapper<T> implements Predicate<T> {
    public final BatteryService service;

    public BatteryLevelMapper(BatteryService service) {
        this.service = service;
    }

    @Override
    public boolean test(T level) {
        int value = ((Number) level).intValue();
        return value >= 0 && value <= 100;
    }
}
