/*
 * One process-wide manager keeps a Link per device address in a concurrent map. connect opens GATT
 * and stores the Link. The shared gattCallback starts service discovery, marks the Link connected
 * only when discovery succeeds, and removes the Link on any failure or drop. bindChannel,
 * registerNotify and write act only on connected Links, so callers wait for ConnectEvent(true) and
 * bind channels before the other two. init must run first, because connectGatt uses the stored
 * Context.
 */
package com.seldato.blood.ble.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.seldato.blood.ble.event.CallbackDataEvent;
import com.seldato.blood.ble.event.ConnectEvent;
import com.seldato.blood.ble.event.NotifyDataEvent;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.utils.HexUtil;
import com.vise.xsnow.event.BusManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE device management: GATT connection, bound channels, notify registration and writes.
 * Connection results go out on the bus as ConnectEvent and operation results as
 * CallbackDataEvent. Each notification goes to the OnBleDataListener as lower-case hex, or, while
 * no listener is set, on the bus as NotifyDataEvent; never both, so a packet is handled once.
 */
public class BluetoothDeviceManager {
    private static final String TAG = BluetoothDeviceManager.class.getSimpleName();
    /**
     * The standard client configuration descriptor. It is used when the bound notify channel has
     * no descriptor of its own.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothDeviceManager instance;

    private Context context;
    private OnBleDataListener onBleDataListener;
    /**
     * Keyed by device address. The map is concurrent because GATT callbacks arrive on a binder
     * thread while the app calls in from its own threads.
     */
    private final Map<String, Link> links = new ConcurrentHashMap<>();

    /**
     * 接收蓝牙数据的监听
     */
    public interface OnBleDataListener {
        void onBleData(String bleData);
    }

    private static class Link {
        final BluetoothLeDevice device;
        /**
         * One channel per property type; a later bindChannel of the same type replaces the earlier
         * channel.
         */
        final Map<PropertyType, BluetoothGattChannel> channels = new EnumMap<>(PropertyType.class);
        BluetoothGatt gatt;
        /**
         * volatile because the callback thread sets it and other threads read it through
         * isConnected.
         */
        volatile boolean connected;

        Link(BluetoothLeDevice device) {
            this.device = device;
        }
    }

    public static synchronized BluetoothDeviceManager getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnBleDataListener(OnBleDataListener onBleDataListener) {
        this.onBleDataListener = onBleDataListener;
    }

    public boolean isConnected(BluetoothLeDevice device) {
        Link link = device == null ? null : links.get(device.getAddress());
        return link != null && link.connected;
    }

    public void connect(BluetoothLeDevice device) {
        if (device == null) {
            return;
        }
        // A fresh Link replaces any earlier one for the same address, and the old GATT is closed
        // to release that connection.
        Link link = new Link(device);
        Link old = links.put(device.getAddress(), link);
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        // autoConnect false makes a direct connection attempt rather than waiting in the
        // background. Callbacks get the gatt as a parameter, so they work even before this field
        // is set.
        link.gatt = device.getDevice().connectGatt(context, false, gattCallback);
    }

    public void disconnect(BluetoothLeDevice device) {
        Link link = device == null ? null : links.get(device.getAddress());
        if (link != null && link.gatt != null) {
            // This only requests the disconnect. The Link is removed and the GATT closed when
            // onConnectionStateChange reports the drop.
            link.gatt.disconnect();
        }
    }

    public void bindChannel(BluetoothLeDevice device, PropertyType propertyType, UUID serviceUUID,
                            UUID characteristicUUID, UUID descriptorUUID) {
        Link link = connectedLink(device);
        if (link != null) {
            link.channels.put(propertyType, new BluetoothGattChannel(link.gatt, propertyType,
                    serviceUUID, characteristicUUID, descriptorUUID));
        }
    }

    public void registerNotify(BluetoothLeDevice device, boolean isIndicate) {
        Link link = connectedLink(device);
        BluetoothGattChannel channel = link == null ? null : link.channels.get(PropertyType.PROPERTY_NOTIFY);
        if (channel == null || channel.getCharacteristic() == null) {
            Log.w(TAG, "registerNotify: no notify channel bound");
            return;
        }
        BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
        // Enabling notification locally only routes incoming values to onCharacteristicChanged;
        // the descriptor write below asks the device to send them.
        link.gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = channel.getDescriptor() != null
                ? channel.getDescriptor() : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            // isIndicate chooses indication over notification. The outcome returns through
            // onDescriptorWrite as a CallbackDataEvent for the notify channel.
            descriptor.setValue(isIndicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
    }

    public void write(BluetoothLeDevice device, byte[] data) {
        Link link = connectedLink(device);
        BluetoothGattChannel channel = link == null ? null : link.channels.get(PropertyType.PROPERTY_WRITE);
        if (channel == null || channel.getCharacteristic() == null) {
            Log.w(TAG, "write: no write channel bound");
            return;
        }
        channel.getCharacteristic().setValue(data);
        link.gatt.writeCharacteristic(channel.getCharacteristic());
    }

    private Link connectedLink(BluetoothLeDevice device) {
        return isConnected(device) ? links.get(device.getAddress()) : null;
    }

    /**
     * Forgets a link that dropped or failed and reports it: disconnected if it had been connected,
     * a connect failure otherwise.
     */
    private void drop(BluetoothGatt gatt, Link link) {
        // The two-argument remove deletes only if this exact Link is still mapped. A stale
        // callback from a replaced connection therefore cannot drop the new Link, and each Link
        // posts its event at most once.
        if (links.remove(link.device.getAddress(), link)) {
            gatt.close();
            BusManager.getBus().post(new ConnectEvent(false, link.connected));
        }
    }

    private void received(BluetoothGatt gatt, byte[] value) {
        Link link = links.get(gatt.getDevice().getAddress());
        if (link == null || value == null) {
            return;
        }
        // Copied so later changes to the characteristic's value array cannot alter data already
        // handed on.
        byte[] data = value.clone();
        // Read once into a local, so a listener cleared on another thread between the check and
        // the call is not used as null.
        OnBleDataListener listener = onBleDataListener;
        if (listener != null) {
            // For example, the bytes 0x1A 0xFF become "1aff".
            listener.onBleData(HexUtil.encodeHexStr(data));
        } else {
            BusManager.getBus().post(new NotifyDataEvent(data, link.device));
        }
    }

    private void written(BluetoothGatt gatt, int status, PropertyType type) {
        Link link = links.get(gatt.getDevice().getAddress());
        if (link != null) {
            // The event carries the channel bound for that type, which is null if none was bound.
            BusManager.getBus().post(new CallbackDataEvent(status == BluetoothGatt.GATT_SUCCESS, link.channels.get(type)));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Link link = links.get(gatt.getDevice().getAddress());
            // No Link means the connection was replaced or already dropped, so the GATT is closed
            // without posting an event.
            if (link == null) {
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // A connected device is not ready until discovery completes. If discovery cannot
                // even start, the connection is dropped as a failure.
                if (!gatt.discoverServices()) {
                    drop(gatt, link);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Reached for STATE_DISCONNECTED or any failing status. A successful status with a
                // connecting or disconnecting state is ignored.
                drop(gatt, link);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Link link = links.get(gatt.getDevice().getAddress());
            if (link == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // This is the only place a Link becomes connected, so channels can be bound once
                // ConnectEvent(true) arrives.
                link.connected = true;
                BusManager.getBus().post(new ConnectEvent(true, false));
            } else {
                drop(gatt, link);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            written(gatt, status, PropertyType.PROPERTY_NOTIFY);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            written(gatt, status, PropertyType.PROPERTY_WRITE);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The older callback form reads the characteristic's stored value; the overload below
            // receives the value as a parameter.
            received(gatt, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(gatt, value);
        }
    };
}
