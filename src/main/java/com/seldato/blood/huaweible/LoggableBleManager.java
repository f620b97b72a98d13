package com.seldato.blood.huaweible;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

/**
 * Base Ble Manager class that supports logging.
 */
public abstract class LoggableBleManager<T extends BleManagerCallbacks> extends LegacyBleManager<T> {
    /**
     * Stays null until setLogger is called with a session.
     */
    private ILogSession mLogSession;

    /**
     * Base manager constructor.
     *
     * @param context the context
     */
    public LoggableBleManager(@NonNull final Context context) {
        super(context);
    }

    /**
     * Sets the logger session that will be used to log events from this manager.
     *
     * @param session the session or <code>null</code> to disable logging.
     */
    public void setLogger(@Nullable final ILogSession session) {
        // Passing null turns off session logging. Logcat output from log() continues regardless.
        mLogSession = session;
    }

    @Override
    public void log(final int priority, @NonNull final String message) {
        // The priority is a Log.X constant, while the Level is just an enum
        Logger.log(mLogSession, LogContract.Log.Level.fromPriority(priority), message);
        // Every message is also written to logcat under the tag "BleManager", whether or not a
        // session is set.
        Log.println(priority, "BleManager", message);
    }
}
