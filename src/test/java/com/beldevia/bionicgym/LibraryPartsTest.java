/*
 * Checks parts that need no service: the Bluetooth device list adapter's row layouts, the BLE UUID
 * constants and the order in which BroadcastObserver tells its observers. Each test builds what it
 * needs itself, so the class does not extend the base class.
 */
package com.beldevia.bionicgym;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevia.bionicgym.adapters.BluetoothDevicesListAdapter;
import com.beldevia.bionicgym.models.BluetoothModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Passing null for the name or the status lets the header row and the plain row show how the
     * adapter treats a missing value.
     */
    private static BluetoothModel device(String name, String address, boolean header, String status) {
        BluetoothModel model = new BluetoothModel();
        model.setDeviceName(name);
        model.setMacAddress(address);
        model.setHeader(header);
        model.setConnectStatus(status);
        return model;
    }

    @Test
    public void bluetoothListShowsHeadersDevicesAndStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BluetoothModel> devices = new ArrayList<>();
        devices.add(device(null, "00:00:00:00:00:00", true, null));
        devices.add(device("Gym ", "AA:BB:CC:DD:EE:FF", false, null));
        devices.add(device("Pads ", "11:22:33:44:55:66", false, "Connecting..."));
        ListView list = new ListView(activity);
        BluetoothDevicesListAdapter adapter = new BluetoothDevicesListAdapter(activity, devices);

        View header = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.header_layout).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.progressbar).getVisibility());

        // A null convertView makes the adapter inflate a fresh row.
        View plain = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.header_layout).getVisibility());
        // The title is the name followed by the first five characters of the address with its
        // colons dropped: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then "AABBC".
        assertEquals("Gym AABBC", ((TextView) plain.findViewById(R.id.title_textview)).getText().toString());
        // With no connect status, the description line stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.description_textview).getVisibility());

        // Passing the plain row back as convertView checks that a recycled view is refilled with
        // the new title and has its description shown again.
        View connecting = adapter.getView(2, plain, list);
        assertEquals("Pads 11223", ((TextView) connecting.findViewById(R.id.title_textview)).getText().toString());
        TextView status = connecting.findViewById(R.id.description_textview);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Connecting...", status.getText().toString());
    }

    @Test
    public void bleIdsAreFullBluetoothUuids() {
        // Both constants must equal these 128-bit UUIDs, which share the Bluetooth base suffix
        // after the first block.
        assertEquals(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb"), BLEConstants.SERVICE_ID);
        assertEquals(UUID.fromString("00002b09-0000-1000-8000-00805f9b34fb"), BLEConstants.FILE_STATUS_CODE);
    }

    @Test
    public void broadcastObserverNotifiesEachObserver() {
        BroadcastObserver observer = new BroadcastObserver();
        List<Object> told = new ArrayList<>();
        observer.addObserver((observable, argument) -> told.add("first"));
        observer.addObserver((observable, argument) -> told.add("second"));
        observer.triggerObservers();
        // The expected list puts the last-added observer first, so any change in notify order
        // fails here.
        assertEquals(List.of("second", "first"), told);
    }
}
