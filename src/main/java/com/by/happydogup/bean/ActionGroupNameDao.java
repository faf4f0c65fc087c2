/*
 * Maps ActionGroupName objects to rows of the ActionGroupName table, with columns _id, name and
 * time. Writing binds the fields to statement parameters 1 to 3. Reading takes them from the
 * cursor, starting at a given offset, in the same order. After an insert, the new row id is
 * written back into the entity.
 */
package com.by.happydogup.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ActionGroupName".
 */
public class ActionGroupNameDao extends AbstractDao<ActionGroupName, Long> {

    public static final String TABLENAME = "ActionGroupName";

    /**
     * Properties of entity ActionGroupName.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity. Changing one means changing all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Time = new Property(2, long.class, "time", false, "time");
    }


    public ActionGroupNameDao(DaoConfig config) {
        super(config);
    }

    public ActionGroupNameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite does not reuse ids of deleted rows. The time column is NOT
        // NULL to match the primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "\"ActionGroupName\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"time\" INTEGER NOT NULL );"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ActionGroupName\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ActionGroupName entity) {
        // The statement is reused across entities. Clearing it makes every skipped parameter NULL
        // rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next key, which updateKeyAfterInsert
        // then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, written for the platform statement type. The
     * two overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ActionGroupName entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row; the id is at
        // offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ActionGroupName readEntity(Cursor cursor, int offset) {
        // The name may be NULL and is checked first. Time is read directly because its column is
        // NOT NULL.
        ActionGroupName entity = new ActionGroupName( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ActionGroupName entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Same reads as the constructor form, but it fills an existing entity in place.
        entity.setTime(cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(ActionGroupName entity, long rowId) {
        // Gives the entity the row id from the insert, so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ActionGroupName entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ActionGroupName entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
