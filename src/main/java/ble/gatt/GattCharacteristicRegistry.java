/*
 * Tracks one GATT service's characteristics by UUID and lets callers wait for a notification or
 * indication to be set. registerCharacteristic records each characteristic, and those with bit 16
 * or 32 in their properties get an AtomicInteger status starting at -1. setNotification wraps that
 * status in a NotificationSubscription. completePendingStatus stores a result and wakes waiters,
 * while reset returns every status to -1, which the subscription reports as a disconnect.
 */
package ble.gatt;

import io.reactivex.rxjava3.core.Completable;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;

public abstract class GattCharacteristicRegistry {
    public final AtomicInteger attemptCount = new AtomicInteger(20);
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public boolean closed = false;
    public final AtomicInteger operationCount = new AtomicInteger(23);
    public final HashMap<UUID, Boolean> knownCharacteristics = new HashMap<>();
    public final HashMap<UUID, Boolean> notifyingCharacteristics = new HashMap<>();
    public final Set<UUID> pendingNotifications = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    /**
     * Each AtomicInteger here is both a status and the monitor that completePendingStatus, reset
     * and NotificationSubscription lock. Entries are added only for absent keys and are never
     * replaced, so waiters and notifiers always share one object.
     */
    public final HashMap<UUID, AtomicInteger> pendingStatuses = new HashMap<>();
    public final Set<UUID> pendingReads = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    public final Set<UUID> pendingWrites = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    public boolean autoConnect = false;
    public final GattClient gatt;
    public UUID serviceUuid;

    public abstract void onNotification(UUID uuid, byte[] value, int status, boolean notifying);

    public abstract void onStatusChange(UUID uuid, int status);

    public GattCharacteristicRegistry(GattClient gattClient, UUID uuid, boolean autoConnect) {
        this.gatt = gattClient;
        this.serviceUuid = uuid;
        this.autoConnect = autoConnect;
    }

    public GattCharacteristicRegistry(GattClient gattClient, UUID uuid) {
        this.gatt = gattClient;
        this.serviceUuid = uuid;
    }

    public void registerCharacteristic(UUID uuid, int properties) {
        // A duplicate registration keeps existing entries, so a status already set is not reset to
        // -1. Example: properties 48 has bits 16 and 32 but not 2, so it gives a status entry and
        // a known entry but no notifyingCharacteristics entry.
        if (((properties & 16) != 0 || (properties & 32) != 0) && !this.pendingStatuses.containsKey(uuid)) {
            this.pendingStatuses.put(uuid, new AtomicInteger(-1));
        }
        if ((properties & 2) != 0 && !this.notifyingCharacteristics.containsKey(uuid)) {
            this.notifyingCharacteristics.put(uuid, true);
        }
        this.knownCharacteristics.putIfAbsent(uuid, true);
    }

    public void addNotificationCharacteristic(UUID uuid) {
        app.events.Log2.debug("b", new StringBuilder("Added notification characteristic for ").append(uuid.toString()).toString());
        registerCharacteristic(uuid, 48);
    }

    public boolean hasCharacteristic(UUID uuid) {
        return this.knownCharacteristics.containsKey(uuid);
    }

    public boolean hasPendingStatus(UUID uuid) {
        return this.pendingStatuses.containsKey(uuid);
    }

    public AtomicInteger getPendingStatus(UUID uuid) {
        // Returns null for an unregistered UUID. NotificationSubscription reports that as
        // BleCharacteristicNotFound unless the connection check fails first.
        if (this.pendingStatuses.containsKey(uuid)) {
            return this.pendingStatuses.get(uuid);
        }
        return null;
    }

    /** Sets a registered characteristic's status and wakes the subscription waiting for it (NotificationSubscription). */
    public void completePendingStatus(UUID uuid, int status) {
        // The set and the notifyAll both happen under the integer's own monitor, which a waiting
        // subscribe holds around wait; notifyAll outside it would throw
        // IllegalMonitorStateException. Unregistered UUIDs are ignored.
        AtomicInteger pending = getPendingStatus(uuid);
        if (pending != null) {
            synchronized (pending) {
                pending.set(status);
                pending.notifyAll();
            }
        }
    }

    public boolean allPendingCompleted(Set<UUID> set) {
        // Works on a copy of pendingWrites and answers false when it is empty, even for an empty
        // set. Example: pendingWrites {A, B} with set {A, B, C} gives true, and with set {A} gives
        // false.
        Set<UUID> pending = new java.util.HashSet<>(this.pendingWrites);
        if (pending.isEmpty()) {
            return false;
        }
        return set.containsAll(pending);
    }

    public void reset() {
        this.pendingReads.clear();
        this.pendingWrites.clear();
        this.pendingNotifications.clear();
        // Each status goes back to -1 with a notifyAll, so any subscribe blocked in wait wakes and
        // fails with BleDisconnected. busy is cleared and its waiters are woken the same way.
        for (AtomicInteger status : this.pendingStatuses.values()) {
            synchronized (status) {
                status.set(-1);
                status.notifyAll();
            }
        }
        AtomicBoolean busyFlag = this.busy;
        synchronized (busyFlag) {
            busyFlag.set(false);
            busyFlag.notifyAll();
        }
        this.attemptCount.set(20);
        this.operationCount.set(23);
    }

    public Completable setNotification(UUID uuid, boolean requireConnection, Scheduler scheduler) {
        AtomicInteger status = getPendingStatus(uuid);
        // The status is looked up when setNotification is called, not at subscription. subscribeOn
        // runs the blocking wait on a scheduler thread rather than the subscriber's.
        NotificationSubscription subscription = new NotificationSubscription(this, requireConnection, status);
        io.reactivex.rxjava3.internal.operators.completable.CompletableCreate completable = new io.reactivex.rxjava3.internal.operators.completable.CompletableCreate(subscription);
        Objects.requireNonNull(scheduler, "scheduler is null");
        return new CompletableSubscribeOn(completable, scheduler);
    }
}
