// Stand-in for the blood-pressure meter (the device itself). It takes the app's command frames
// (cc 80 02 03 group command 00 xor) and answers with its own frames (aa 80 02 LEN group command
// payload, xor of bytes 2..n-2): the connect ack, its battery in mV, the cuff pressure while it
// measures, then the reading it was given, or the failure frame when it has no reading (systolic 0).
// Over BLE it serves the GATT service fff0 (commands written to fff2, frames notified on fff1);
// over classic Bluetooth it talks through the socket's two streams.
package com.seldato.meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BpMeter {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time from the start command to the live cuff pressure, and to the reading. */
    public static final long PRESSURE_MS = 1000, RESULT_MS = 3000;

    private final int systolic, diastolic, pulse, batteryMv;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private Link link;

    private interface Link {
        void send(byte[] frame) throws IOException;
    }

    public BpMeter(int systolic, int diastolic, int pulse, int batteryMv) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.batteryMv = batteryMv;
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    /** The meter's GATT service. */
    public BluetoothGattService service() {
        return service;
    }

    /** Serves a BLE link: returns the callback that stands between the phone's GATT and its app callback. */
    public BluetoothGattCallback serve(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        final BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        link = new Link() {
            @Override
            public void send(byte[] frame) {
                // notifies only once the phone has enabled notifications on fff1
                if (Arrays.equals(notify.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notify.setValue(frame);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
        };
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (WRITE.equals(characteristic.getUuid())) {
                    command(characteristic.getValue().clone());
                }
            }
        };
    }

    /** Serves a classic link: reads commands from the phone's output, writes frames into its input. */
    public void serve(final InputStream commands, final OutputStream frames) {
        link = new Link() {
            @Override
            public void send(byte[] frame) throws IOException {
                frames.write(frame);
                frames.flush();
            }
        };
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in = new DataInputStream(commands);
                try {
                    while (true) {
                        final byte[] order = new byte[8];
                        in.readFully(order);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                command(order);
                            }
                        });
                    }
                } catch (IOException e) {
                    // the phone closed the link
                }
            }
        }, "BpMeter");
        reader.setDaemon(true);
        reader.start();
    }

    private void command(byte[] order) {
        if (order.length < 6 || (order[0] & 0xff) != 0xcc) {
            return;
        }
        int group = order[4], command = order[5];
        if (group == 1 && command == 1) {
            send(0, 1, 1, 0);
        } else if (group == 4 && command == 4) {
            send(0, 4, 4, batteryMv >> 8, batteryMv & 0xff);
        } else if (group == 1 && command == 2) {
            send(PRESSURE_MS, 1, 5, 0, 0, 0, 0, systolic + 30, 0);
            if (systolic == 0) {
                send(RESULT_MS, 1, 7, 1);
            } else {
                send(RESULT_MS, 1, 6, 0, 0, 0, 0, 0, 0, 0, 0, systolic, 0, diastolic, 0, pulse);
            }
        } else if (group == 1 && command == 3) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** Sends aa 80 02 LEN body xor after the delay. */
    private void send(long delayMs, int... body) {
        final byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) 0xaa;
        frame[1] = (byte) 0x80;
        frame[2] = 0x02;
        frame[3] = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            frame[4 + i] = (byte) body[i];
        }
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    link.send(frame);
                } catch (IOException e) {
                    // the phone closed the link
                }
            }
        }, delayMs);
    }
}
