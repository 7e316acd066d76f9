package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.SystemClock;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nortalia.android.activities.CameraActivity;
import com.nortalia.android.activities.DynamicLinksRootActivity;
import com.nortalia.android.activities.ECGActivity;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.nortalia.android.activities.LocationSharingActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.PolarHRMScanActivity;
import com.nortalia.android.fragments.settings.ActivitySetupPreferenceFragment;
import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;
import com.nortalia.android.services.BluethoothHeartRateService2;
import com.nortalia.android.services.RunService;

import java.util.UUID;

import app.activitysummary.LivestreamFragment;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/**
 * Heart-rate straps and Polar sensors, the camera and live sharing, on what Android's Bluetooth
 * adapter and camera report under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    static final String ADDRESS = "A0:9E:1A:12:34:56";
    static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The accounts live for the whole run; later test classes start signed out. */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** A strap near by: the next LE scan reports it, as the Bluetooth adapter would. */
    static BluetoothDevice reportDevice(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    static void storeDevice(UserProfile profile, String address) {
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        profile.getUserSettings().setHeartRateDeviceAddress(address);
        realm.commitTransaction();
    }

    /** The strap answers the app's connection: it has the heart rate service and connects. */
    static BluetoothGatt acceptConnection(BluetoothDevice device) {
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(HR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(HR_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(measurement);
        shadowGatt.notifyConnection(ADDRESS);
        MainScreenTest.idle();
        return gatt;
    }

    /** The strap notifies one heart rate measurement (flags 0: one byte of beats per minute). */
    static void notifyHeartRate(BluetoothGatt gatt, int beatsPerMinute) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattCharacteristic measurement = gatt.getService(HR_SERVICE).getCharacteristic(HR_MEASUREMENT);
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, measurement, new byte[]{0, (byte) beatsPerMinute});
        MainScreenTest.idle();
    }

    /** Android creates the heart rate service when a screen binds it, and hands its binder over. */
    BluethoothHeartRateService2 createHeartRateService() {
        BluethoothHeartRateService2 service = Robolectric.buildService(BluethoothHeartRateService2.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, BluethoothHeartRateService2.class),
                new ComponentName(context, BluethoothHeartRateService2.class), service.onBind(null));
        return service;
    }

    @Test
    public void scanListsAReportedDeviceAndPickingItStoresIt() {
        UserProfile profile = MainScreenTest.signIn();
        reportDevice("Polar H10 1A2B3C4D");
        FitnessActivitySetupActivity setup = Robolectric.buildActivity(FitnessActivitySetupActivity.class).setup().get();
        MainScreenTest.idle();
        ActivitySetupPreferenceFragment fragment = null;
        for (Fragment f : setup.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivitySetupPreferenceFragment) {
                fragment = (ActivitySetupPreferenceFragment) f;
            }
        }
        assertNotNull(fragment);
        fragment.heartRatePreference.performClick();
        ShadowActivity.IntentForResult request = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(HeartRateDeviceScanActivity.class.getName(), request.intent.getComponent().getClassName());

        HeartRateDeviceScanActivity scan = Robolectric.buildActivity(HeartRateDeviceScanActivity.class, request.intent).setup().get();
        MainScreenTest.idle();
        assertTrue(scan.refreshLayout.isRefreshing());
        RecyclerView list = scan.findViewById(R.id.rv_device_scan);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The None row, then the strap the adapter reported.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("Polar H10 1A2B3C4D", ((android.widget.TextView) row.itemView.findViewById(R.id.tv_device_scan_item)).getText().toString());
        row.itemView.performClick();
        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(setup).receiveResult(request.intent, Activity.RESULT_OK, result);
        MainScreenTest.idle();
        assertEquals(ADDRESS, profile.getUserSettings().getHeartRateDeviceAddress());
        assertEquals(ADDRESS, fragment.heartRatePreference.getSummary().toString());
    }

    @Test
    public void heartRateValuesReachTheMainScreenChip() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        storeDevice(profile, ADDRESS);
        BluetoothDevice device = reportDevice("H7 strap");
        createHeartRateService();

        MainActivity main = MainScreenTest.startMain();
        assertTrue(main.serviceBound);
        BluetoothGatt gatt = acceptConnection(device);
        assertTrue(main.heartRateConnected);

        notifyHeartRate(gatt, 142);
        assertEquals("142", main.heartRateChip.getText().toString());

        // The strap goes away: the chip stops showing a value.
        Shadow.<ShadowBluetoothGatt>extract(gatt).notifyDisconnection(ADDRESS);
        MainScreenTest.idle();
        assertFalse(main.heartRateConnected);
        assertEquals(main.getString(R.string.g_unknown_value), main.heartRateChip.getText().toString());
    }

    @Test
    public void ecgConnectsToTheStoredPolarDevice() {
        UserProfile profile = MainScreenTest.signIn();
        storeDevice(profile, ADDRESS);
        BluetoothDevice device = reportDevice("Polar H10 1A2B3C4D");
        ECGActivity ecg = Robolectric.buildActivity(ECGActivity.class).setup().get();
        MainScreenTest.idle();
        assertNotNull(ecg.ecgStreamer);
        // The ECG client found the stored device in its scan and opened a link to it.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertTrue(ecg.chart.isShown());
    }

    @Test
    public void ecgWithoutADeviceStillStartsAutoConnect() {
        MainScreenTest.signIn();
        BluetoothDevice device = reportDevice("Polar H10 1A2B3C4D");
        ECGActivity ecg = Robolectric.buildActivity(ECGActivity.class).setup().get();
        MainScreenTest.idle();
        assertFalse(ecg.isFinishing());
        assertNotNull(ecg.ecgStreamer);
        // No id: nothing is connected, and the auto-connect scan runs.
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        assertTrue(scanner.getActiveScans().get(0).scanFilters().isEmpty());
    }

    @Test
    public void livestreamStartsAndStopsAStreamToTheSettingsUrl() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        profile.setAdmin(true);
        profile.getUserSettings().setLivestreamEnabled(true);
        profile.getUserSettings().setLivestreamUrl("rtmp://live.example.com/app/stream-key");
        realm.commitTransaction();
        // Only the livestream page is this job's: recording's service and the dashboard page the
        // screen opens on are left out (the livestream page doesn't use the service).
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, RunService.class));
        Intent record = new Intent(context, FitnessActivityActivity.class).putExtra(RunService.ACTIVITY_TYPE_EXTRA, 1L);
        ActivityController<FitnessActivityActivity> controller = Robolectric.buildActivity(FitnessActivityActivity.class, record).create();
        FitnessActivityActivity run = controller.get();
        run.getSupportFragmentManager().executePendingTransactions();
        run.getSupportFragmentManager().beginTransaction().remove(run.dashboardFragment).commitNow();
        controller.start().resume().visible();
        MainScreenTest.idle();

        BottomNavigationView navigation = run.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_livestream);
        MainScreenTest.idle();
        LivestreamFragment live = (LivestreamFragment) run.liveStreamFragment;
        assertTrue(live.isVisible());
        assertFalse(live.pauseButton.isEnabled());

        live.publishButton.performClick();
        assertTrue(ShadowToast.showedToast("Connecting to rtmp://live.example.com/app/stream-key"));
        assertEquals("stop", live.publishButton.getText().toString());
        assertTrue(live.pauseButton.isEnabled());
        assertFalse(live.encoderButton.isEnabled());

        live.publishButton.performClick();
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());
        assertEquals("publish", live.publishButton.getText().toString());
        assertFalse(live.pauseButton.isEnabled());
        assertTrue(live.encoderButton.isEnabled());
    }

    @Test
    public void sharingGivesAKeyAndALinkThatOpensTheUsersSharedLocation() {
        UserProfile profile = MainScreenTest.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        FitnessActivitySetupActivity setup = Robolectric.buildActivity(FitnessActivitySetupActivity.class).setup().get();
        MainScreenTest.idle();
        ActivitySetupPreferenceFragment setupScreen = (ActivitySetupPreferenceFragment) setup.getSupportFragmentManager()
                .findFragmentById(R.id.fl_settings_preference);
        setupScreen.findPreference(context.getString(R.string.preference_key_location_sharing)).performClick();
        MainScreenTest.idle();
        LocationSharingPreferenceFragment sharing = (LocationSharingPreferenceFragment) setup.getSupportFragmentManager()
                .findFragmentById(R.id.fl_settings_preference);
        assertFalse(sharing.shareLinkPreference.isEnabled());

        sharing.sharingSwitch.performClick();
        MainScreenTest.idle();
        assertTrue(sharing.sharingSwitch.isChecked());
        assertTrue(sharing.shareLinkPreference.isEnabled());
        String key = sharing.keyPreference.getSummary().toString();
        // The key is the one recording shares the location under.
        assertEquals(profile.getUserSettings().getSharedLocationId(), key);

        sharing.shareLinkPreference.performClick();
        MainScreenTest.idle();
        Intent chooser = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));

        // A friend opens the link, which Android hands to the app's link screen.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DynamicLinksRootActivity.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DynamicLinksRootActivity root = Robolectric.buildActivity(DynamicLinksRootActivity.class, view).setup().get();
        MainScreenTest.idle();
        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals(LocationSharingActivity.class.getName(), open.getComponent().getClassName());
        LocationSharingActivity page = Robolectric.buildActivity(LocationSharingActivity.class, open).setup().get();
        assertFalse(page.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("https://" + context.getString(R.string.host) + "/location-sharing?user=" + uid + "&key=" + key,
                shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void cameraScreenStreamsTheBackCameraIntoItsPreview() {
        MainScreenTest.signIn();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadow.<ShadowCameraCharacteristics>extract(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        MainScreenTest.idle();
        PreviewView preview = camera.findViewById(R.id.pv_camera);
        // The preview bound to the back camera asked the screen's view for a surface to stream into.
        assertNotNull(preview.surfaceRequest);
    }

    @Test
    public void pickingNoneDisconnectsTheConnectedStrap() {
        UserProfile profile = MainScreenTest.signIn();
        MainScreenTest.grantLocation();
        storeDevice(profile, ADDRESS);
        BluetoothDevice device = reportDevice("H7 strap");
        createHeartRateService();
        MainActivity main = MainScreenTest.startMain();
        BluetoothGatt gatt = acceptConnection(device);
        assertTrue(main.heartRateConnected);

        HeartRateDeviceScanActivity scan = Robolectric.buildActivity(HeartRateDeviceScanActivity.class).setup().get();
        MainScreenTest.idle();
        assertTrue(scan.bound);
        RecyclerView list = scan.findViewById(R.id.rv_device_scan);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainScreenTest.idle();
        assertEquals("NONE", shadowOf(scan).getResultIntent().getStringExtra(HeartRateDeviceScanActivity.EXTRA_DEVICE_ADDRESS_KEY));
        // The strap's link is dropped and recording hears of it.
        assertTrue(Shadow.<ShadowBluetoothGatt>extract(gatt).isClosed());
        assertFalse(main.heartRateConnected);
    }

    @Test
    public void polarScanRunsTheSensorScanAndNoneReturnsNone() {
        MainScreenTest.signIn();
        reportDevice("Polar H10 1A2B3C4D");
        ActivityController<PolarHRMScanActivity> controller = Robolectric.buildActivity(PolarHRMScanActivity.class).setup();
        PolarHRMScanActivity scan = controller.get();
        MainScreenTest.idle();
        assertNotNull(scan.scanner);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());

        RecyclerView list = scan.findViewById(R.id.rv_device_scan);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(scan.isFinishing());
        assertEquals("NONE", shadowOf(scan).getResultIntent().getStringExtra(PolarHRMScanActivity.DEVICE_ADDRESS_EXTRA));
        controller.pause().stop().destroy();
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    /** With Bluetooth off, the screen asks to turn it on, at the start or once location is granted, and scans when it is. */
    @Test
    public void polarScanAsksToTurnBluetoothOnThenScans() {
        MainScreenTest.signIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PolarHRMScanActivity scan = Robolectric.buildActivity(PolarHRMScanActivity.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(scan).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        assertNotNull(scan.scanner);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        scan = Robolectric.buildActivity(PolarHRMScanActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scan.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
    }
}
