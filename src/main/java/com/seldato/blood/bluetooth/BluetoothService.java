/*
 * Keeps one RFCOMM link to a meter: connect closes any previous link and opens the new one on a
 * worker thread. That thread then stays in read, splitting the byte stream into frames. Each
 * outcome (connect result, frame or end of link) is posted to the main looper for the Callback.
 * The volatile socket field marks the current link, and a thread whose socket has been replaced or
 * closed reports nothing, so stop and reconnects stay silent.
 */
package com.seldato.blood.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth (SPP) link to a blood-pressure meter: connects on a worker thread, then reads
 * the meter's frames (aa 80 02 LEN ... checksum, LEN + 5 bytes) off the socket. Results reach the
 * {@link Callback} on the main thread.
 */
public class BluetoothService {
    private static final String TAG = BluetoothService.class.getSimpleName();
    /**
     * Standard Serial Port Profile UUID for RFCOMM links.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Meter models, told apart by the model number in the device name.
     */
    public enum DeviceType {
        TYPE_88A("88A"), TYPE_9000("9000");

        private final String model;

        DeviceType(String model) {
            this.model = model;
        }

        /**
         * Returns the first model, in declaration order, whose number occurs in the name; null for
         * a null name or no match.
         */
        public static DeviceType of(String name) {
            if (name != null) {
                for (DeviceType type : values()) {
                    if (name.contains(type.model)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Type of the meter connected now, null while none is.
     */
    public static DeviceType connectedDeviceType;

    interface Callback {
        void onConnected(boolean result, BluetoothDevice device);

        void onFrame(byte[] frame);

        void onDisconnected(BluetoothDevice device);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private volatile BluetoothSocket socket;

    BluetoothService(Callback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Closing the old socket ends its read loop; since socket no longer equals that thread's
        // s, the old thread reports no disconnect.
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        // Discovery is cancelled before connecting because an ongoing discovery
                        // slows the connection.
                        adapter.cancelDiscovery();
                    }
                    // Published before the blocking connect so stop or a newer connect can close
                    // it and end the attempt.
                    socket = s;
                    s.connect();
                } catch (IOException e) {
                    Log.w(TAG, "connect failed", e);
                    // Failure is reported only if this attempt is still current; when stop or
                    // another connect replaced the socket it stays silent.
                    if (socket == s) {
                        close();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onConnected(false, device);
                            }
                        });
                    }
                    return;
                }
                connectedDeviceType = DeviceType.of(device.getName());
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnected(true, device);
                    }
                });
                // The worker thread stays here until the stream ends or fails.
                read(s, device);
            }
        }, "BluetoothService").start();
    }

    private void read(BluetoothSocket s, final BluetoothDevice device) {
        byte[] buffer = new byte[512];
        int length = 0;
        try {
            InputStream in = s.getInputStream();
            while (true) {
                int n = in.read(buffer, length, buffer.length - length);
                if (n < 0) {
                    break;
                }
                length += n;
                int start = 0;
                while (true) {
                    // Bytes before the next 0xaa sync byte are skipped and then dropped by the
                    // compaction below.
                    while (start < length && buffer[start] != (byte) 0xaa) {
                        start++;
                    }
                    // Four bytes are needed to read LEN at index 3, then LEN + 5 bytes in all, so
                    // LEN 3 makes an eight-byte frame; an incomplete frame waits for more data.
                    if (length - start < 4 || length - start < (buffer[start + 3] & 0xff) + 5) {
                        break;
                    }
                    // Copied out so the posted Runnable keeps its bytes while the buffer is
                    // reused.
                    final byte[] frame = Arrays.copyOfRange(buffer, start, start + (buffer[start + 3] & 0xff) + 5);
                    start += frame.length;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFrame(frame);
                        }
                    });
                }
                // Moves the unconsumed tail, which starts at a partial frame if there is one, to
                // the front for the next read.
                System.arraycopy(buffer, start, buffer, 0, length - start);
                length -= start;
            }
        } catch (IOException e) {
            Log.d(TAG, "read ended", e);
        }
        // Only the thread still owning the current socket closes it and reports the disconnect.
        if (socket == s) {
            close();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnected(device);
                }
            });
        }
    }

    public void write(byte[] data) {
        // Runs on the caller's thread; with no link up the data is dropped, and a write error is
        // only logged.
        BluetoothSocket s = socket;
        if (s == null || !s.isConnected()) {
            return;
        }
        try {
            s.getOutputStream().write(data);
        } catch (IOException e) {
            Log.w(TAG, "write failed", e);
        }
    }

    /**
     * Closes the link without reporting a disconnect.
     */
    public synchronized void stop() {
        close();
    }

    private synchronized void close() {
        BluetoothSocket s = socket;
        socket = null;
        // Cleared with the socket, so a closed link leaves no model behind.
        connectedDeviceType = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
