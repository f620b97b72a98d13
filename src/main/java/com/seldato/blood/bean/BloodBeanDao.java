/*
 * Maps BloodBean objects to rows of the BLOOD_BEAN SQLite table through greenDAO's AbstractDao,
 * keyed by the Long _id. The ordinals 0 to 10 in Properties fix three things at once: the column
 * order in createTable, the 1-based bind slots in bindValues (ordinal plus one), and the cursor
 * offsets in readEntity. Any column change must therefore be made in all three places. Writes go
 * through bindValues, reads through readKey and readEntity, and after an insert
 * updateKeyAfterInsert copies the generated row id back into the entity.
 */
package com.seldato.blood.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOOD_BEAN".
*/
public class BloodBeanDao extends AbstractDao<BloodBean, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable, since those build
     * their SQL from literals rather than from this constant.
     */
    public static final String TABLENAME = "BLOOD_BEAN";

    /**
     * Properties of entity BloodBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the fourth marks the primary key; "_id" is
         * also the column name that createTable declares as INTEGER PRIMARY KEY AUTOINCREMENT.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MedicalrecordId = new Property(1, String.class, "medicalrecordId", false, "MEDICALRECORD_ID");
        public final static Property Highpressure = new Property(2, int.class, "highpressure", false, "HIGHPRESSURE");
        public final static Property Lowvoltage = new Property(3, int.class, "lowvoltage", false, "LOWVOLTAGE");
        public final static Property Pulse = new Property(4, int.class, "pulse", false, "PULSE");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property DeviceSim = new Property(6, String.class, "deviceSim", false, "DEVICE_SIM");
        public final static Property AOrB = new Property(7, String.class, "aOrB", false, "A_OR_B");
        /**
         * Ordinal 8 follows this list's order, not the entity's field order, where bluetoothName
         * is declared first; the full BloodBean constructor also takes it in ninth place.
         */
        public final static Property BluetoothName = new Property(8, String.class, "bluetoothName", false, "BLUETOOTH_NAME");
        public final static Property ResultFlag = new Property(9, String.class, "resultFlag", false, "RESULT_FLAG");
        public final static Property MedicalFlag = new Property(10, String.class, "medicalFlag", false, "MEDICAL_FLAG");
    }


    /**
     * Builds the DAO from a config alone, with no owning session.
     */
    public BloodBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, passing itself so the DAO belongs to that session.
     */
    public BloodBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "BLOOD_BEAN", so running
        // it against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the three int-backed columns are NOT NULL, matching primitive fields that can never
        // be null; every TEXT column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"MEDICALRECORD_ID\" TEXT," + // 1: medicalrecordId
                "\"HIGHPRESSURE\" INTEGER NOT NULL ," + // 2: highpressure
                "\"LOWVOLTAGE\" INTEGER NOT NULL ," + // 3: lowvoltage
                "\"PULSE\" INTEGER NOT NULL ," + // 4: pulse
                "\"CREATE_TIME\" TEXT," + // 5: createTime
                "\"DEVICE_SIM\" TEXT," + // 6: deviceSim
                "\"A_OR_B\" TEXT," + // 7: aOrB
                "\"BLUETOOTH_NAME\" TEXT," + // 8: bluetoothName
                "\"RESULT_FLAG\" TEXT," + // 9: resultFlag
                "\"MEDICAL_FLAG\" TEXT);"); // 10: medicalFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists false yields DROP TABLE "BLOOD_BEAN", which fails when the table
        // is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodBean entity) {
        // Clearing first sets every slot to NULL, so a field skipped below for being null is
        // written as NULL and never keeps a value from an earlier bind of the same statement.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves slot 1 NULL, so on insert SQLite assigns the next autoincrement key.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String medicalrecordId = entity.getMedicalrecordId();
        if (medicalrecordId != null) {
            stmt.bindString(2, medicalrecordId);
        }
        // Slot equals ordinal plus one: highpressure has ordinal 2 and goes to slot 3. The int
        // fields are bound without a check because they cannot be null.
        stmt.bindLong(3, entity.getHighpressure());
        stmt.bindLong(4, entity.getLowvoltage());
        stmt.bindLong(5, entity.getPulse());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
 
        String deviceSim = entity.getDeviceSim();
        if (deviceSim != null) {
            stmt.bindString(7, deviceSim);
        }
 
        String aOrB = entity.getAOrB();
        if (aOrB != null) {
            stmt.bindString(8, aOrB);
        }
 
        String bluetoothName = entity.getBluetoothName();
        if (bluetoothName != null) {
            // The entity starts bluetoothName as "", so it is stored as empty text unless a caller
            // sets it to null.
            stmt.bindString(9, bluetoothName);
        }
 
        String resultFlag = entity.getResultFlag();
        if (resultFlag != null) {
            stmt.bindString(10, resultFlag);
        }
 
        String medicalFlag = entity.getMedicalFlag();
        if (medicalFlag != null) {
            stmt.bindString(11, medicalFlag);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement; the two
     * bodies must stay identical or rows would differ by write path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodBean entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String medicalrecordId = entity.getMedicalrecordId();
        if (medicalrecordId != null) {
            stmt.bindString(2, medicalrecordId);
        }
        stmt.bindLong(3, entity.getHighpressure());
        stmt.bindLong(4, entity.getLowvoltage());
        stmt.bindLong(5, entity.getPulse());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
 
        String deviceSim = entity.getDeviceSim();
        if (deviceSim != null) {
            stmt.bindString(7, deviceSim);
        }
 
        String aOrB = entity.getAOrB();
        if (aOrB != null) {
            stmt.bindString(8, aOrB);
        }
 
        String bluetoothName = entity.getBluetoothName();
        if (bluetoothName != null) {
            stmt.bindString(9, bluetoothName);
        }
 
        String resultFlag = entity.getResultFlag();
        if (resultFlag != null) {
            stmt.bindString(10, resultFlag);
        }
 
        String medicalFlag = entity.getMedicalFlag();
        if (medicalFlag != null) {
            stmt.bindString(11, medicalFlag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor row; the key sits at
        // that position, and a NULL key maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor's parameter order. NULL text columns become null,
        // while the three int columns are read directly, which is valid because the table declares
        // them NOT NULL.
        BloodBean entity = new BloodBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // medicalrecordId
            cursor.getInt(offset + 2), // highpressure
            cursor.getInt(offset + 3), // lowvoltage
            cursor.getInt(offset + 4), // pulse
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceSim
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // aOrB
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bluetoothName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resultFlag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // medicalFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodBean entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructing
        // readEntity; the two must change together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMedicalrecordId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHighpressure(cursor.getInt(offset + 2));
        entity.setLowvoltage(cursor.getInt(offset + 3));
        entity.setPulse(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceSim(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAOrB(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBluetoothName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResultFlag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMedicalFlag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodBean entity, long rowId) {
        // rowId is the key SQLite generated for the insert. Storing it lets later update and
        // delete calls on the same object address its row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BloodBean entity) {
        // Requires a non-null entity. It returns true once an id has been set by the caller or
        // written back after an insert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for existing BloodBean rows.
        return true;
    }
    
}
