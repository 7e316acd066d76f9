/*
 * Copies the given registry classes into its own set, so later changes to the caller's set do not
 * reach it.
 */
package ble.gatt;

import java.util.HashSet;
import java.util.Set;

public class HandlerRegistry {
    public final Set<Class<? extends GattCharacteristicRegistry>> handlerClasses = new HashSet<>();

    public HandlerRegistry(Set<Class<? extends GattCharacteristicRegistry>> set) {
        this.handlerClasses.addAll(set);
    }
}
