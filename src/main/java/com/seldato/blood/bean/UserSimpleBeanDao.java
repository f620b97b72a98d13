/*
 * Maps UserSimpleBean to the USER_SIMPLE_BEAN table. createTable makes the table, bindValues fills
 * insert and update statements from an entity, and readEntity and readKey rebuild objects from
 * cursor rows. The column order 0 _id, 1 USER_NAME, 2 USER_PWD is shared by Properties, the CREATE
 * statement, the bind indexes (one higher) and the cursor offsets. A change to one must be made to
 * all of them.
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
 * DAO for table "USER_SIMPLE_BEAN".
*/
public class UserSimpleBeanDao extends AbstractDao<UserSimpleBean, Long> {

    public static final String TABLENAME = "USER_SIMPLE_BEAN";

    /**
     * Properties of entity UserSimpleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinals match the cursor offsets used below.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserPwd = new Property(2, String.class, "userPwd", false, "USER_PWD");
    }


    public UserSimpleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table when it already exists does nothing instead of
        // failing. AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SIMPLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"USER_PWD\" TEXT);"); // 2: userPwd
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSimpleBean entity) {
        // A null field is skipped rather than bound. Clearing first makes it read as NULL instead
        // of a value left over from the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // SQLite bind indexes start at 1, so column 0 binds at index 1. A null _id stays
            // unbound, and the database assigns the key on insert.
            stmt.bindLong(1, _id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(3, userPwd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSimpleBean entity) {
        // Same binding as above, for the platform's SQLiteStatement type.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(3, userPwd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so a query that returns more
        // columns can place them later. A NULL _id becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserSimpleBean readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes null, and the arguments follow the constructor's order (_id,
        // userName, userPwd).
        UserSimpleBean entity = new UserSimpleBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userPwd
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserSimpleBean entity, int offset) {
        // Overwrites all three fields of an existing object instead of making a new one.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserSimpleBean entity, long rowId) {
        // Copies the SQLite row id into the entity, so later updates and deletes can find it by
        // its key.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserSimpleBean entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(UserSimpleBean entity) {
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
