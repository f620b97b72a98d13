/*
 * Maps StepData objects to the STEP_DATA table through greenDAO's AbstractDao, keyed by an
 * autoincrement Long _id, with two required text columns, TODAY and STEP. The ordinals in
 * Properties fix the CREATE TABLE column order, the bind slots (ordinal plus one) and the cursor
 * offsets, so all three must change together. Inserts bind through bindValues and write the
 * generated id back through updateKeyAfterInsert. Reads either build new entities or refresh
 * existing ones through the two readEntity methods.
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
 * DAO for table "STEP_DATA".
*/
public class StepDataDao extends AbstractDao<StepData, Long> {

    public static final String TABLENAME = "STEP_DATA";

    /**
     * Properties of entity StepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Today = new Property(1, String.class, "today", false, "TODAY");
        public final static Property Step = new Property(2, String.class, "step", false, "STEP");
    }


    public StepDataDao(DaoConfig config) {
        super(config);
    }
    
    public StepDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "STEP_DATA", so an
        // existing table is left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TODAY\" TEXT NOT NULL ," + // 1: today
                "\"STEP\" TEXT NOT NULL );"); // 2: step
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepData entity) {
        // Resets every slot to NULL so that an unbound _id does not carry over a key from an
        // earlier use of the statement.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves slot 1 NULL, so SQLite generates the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Unlike the optional columns in BloodBeanDao, today and step are bound with no null
        // check; they must be non-null, matching the NOT NULL columns.
        stmt.bindString(2, entity.getToday());
        stmt.bindString(3, entity.getStep());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepData entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // On Android's SQLiteStatement, bindString throws IllegalArgumentException for a null
        // value, so a StepData with a null today or step fails here, before any SQL runs.
        stmt.bindString(2, entity.getToday());
        stmt.bindString(3, entity.getStep());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StepData readEntity(Cursor cursor, int offset) {
        // today and step are read without isNull checks because the table forbids NULL in those
        // columns; the key still maps NULL to null.
        StepData entity = new StepData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getString(offset + 1), // today
            cursor.getString(offset + 2) // step
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StepData entity, int offset) {
        // Uses the same offsets as the constructing readEntity above, so the two must change
        // together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToday(cursor.getString(offset + 1));
        entity.setStep(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StepData entity, long rowId) {
        // Stores the key SQLite generated; with AUTOINCREMENT, the first insert into a new table
        // yields 1.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StepData entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(StepData entity) {
        // Requires a non-null entity, unlike getKey, which returns null for one.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
