/*
 * Maps ActionInfo objects to the ActionInfo table, with columns _id, name, index, isActed and
 * actionGroupName. Writing binds them as parameters 1 to 5; reading takes cursor offsets 0 to 4.
 * The key is a primitive long, so every insert writes the id the entity holds, and hasKey is not
 * supported. isActed is stored as 0 or 1.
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
 * DAO for table "ActionInfo".
 */
public class ActionInfoDao extends AbstractDao<ActionInfo, Long> {

    public static final String TABLENAME = "ActionInfo";

    /**
     * Properties of entity ActionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        /**
         * The column name is quoted in every statement here, since INDEX is an SQL keyword.
         */
        public final static Property Index = new Property(2, int.class, "index", false, "index");
        public final static Property IsActed = new Property(3, boolean.class, "isActed", false, "isActed");
        /**
         * An action belongs to a group through this plain text column, matched to
         * ActionGroupName.name. The table has no foreign key enforcing that link.
         */
        public final static Property ActionGroupName = new Property(4, String.class, "actionGroupName", false, "actionGroupName");
    }


    public ActionInfoDao(DaoConfig config) {
        super(config);
    }

    public ActionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id has no AUTOINCREMENT and always comes from the entity. Inserting two actions with
        // the same id breaks the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"ActionInfo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"index\" INTEGER NOT NULL ," + // 2: index
                "\"isActed\" INTEGER NOT NULL ," + // 3: isActed
                "\"actionGroupName\" TEXT);"); // 4: actionGroupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ActionInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ActionInfo entity) {
        stmt.clearBindings();
        // Bound unconditionally, so the caller must set a distinct id before insert. A new
        // ActionInfo left at the default 0 is stored with id 0.
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIndex());
        // true becomes 1 and false becomes 0; readEntity maps them back with getShort != 0.
        stmt.bindLong(4, entity.getIsActed() ? 1L: 0L);

        // A null group name stays unbound and, after clearBindings, is stored as NULL.
        String actionGroupName = entity.getActionGroupName();
        if (actionGroupName != null) {
            stmt.bindString(5, actionGroupName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, written for the platform statement type. The
     * two overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ActionInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIndex());
        stmt.bindLong(4, entity.getIsActed() ? 1L: 0L);

        String actionGroupName = entity.getActionGroupName();
        if (actionGroupName != null) {
            stmt.bindString(5, actionGroupName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, because _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public ActionInfo readEntity(Cursor cursor, int offset) {
        // Index and isActed are read without null checks because both columns are NOT NULL. Any
        // nonzero isActed value reads as true.
        ActionInfo entity = new ActionInfo( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // index
            cursor.getShort(offset + 3) != 0, // isActed
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // actionGroupName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ActionInfo entity, int offset) {
        // Same reads as the constructor form, but it fills an existing entity in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIndex(cursor.getInt(offset + 2));
        entity.setIsActed(cursor.getShort(offset + 3) != 0);
        entity.setActionGroupName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(ActionInfo entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid. rowId therefore equals
        // the id already bound, and the entity keeps that same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ActionInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ActionInfo entity) {
        // Always throws, so asking whether an ActionInfo is stored raises
        // UnsupportedOperationException. A primitive id has no null to mark "not inserted".
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
