/*
 * greenDAO mapping between CategoryListBean and the "Music" table, with columns url, name, cat and
 * idx in that order. Writes go through the bindValues overloads, which fill statement parameters 1
 * to 4. Reads go through readEntity, which takes columns 0 to 3 relative to a cursor offset. The
 * table has no primary key, so the key methods return null or false, and rows cannot be found or
 * updated by key. DaoSession creates this DAO and registers it for CategoryListBean.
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
 * DAO for table "Music".
*/
public class CategoryListBeanDao extends AbstractDao<CategoryListBean, Void> {

    /**
     * The entity maps to "Music", not a table named after the class; createTable and dropTable use
     * the same literal name.
     */
    public static final String TABLENAME = "Music";

    /**
     * Properties of entity CategoryListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal; it must match the column order in
         * createTable and the cursor offsets in readEntity.
         */
        public final static Property Url = new Property(0, String.class, "url", false, "url");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Cat = new Property(2, int.class, "cat", false, "cat");
        public final static Property Idx = new Property(3, int.class, "idx", false, "idx");
    }


    public CategoryListBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "Music" (...),
        // so calling it again on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Music\" (" + //
                "\"url\" TEXT," + // 0: url
                "\"name\" TEXT," + // 1: name
                "\"cat\" INTEGER NOT NULL ," + // 2: cat
                "\"idx\" INTEGER NOT NULL );"); // 3: idx
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Music\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryListBean entity) {
        // Clearing the bindings first means a null url or name leaves its parameter unbound, so
        // SQL NULL is stored instead of a value left from the previous entity.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        // The parameter indices are 1-based while the columns are 0-based, so url is parameter 1
        // for column 0.
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // cat and idx are primitive ints and the columns are NOT NULL, so they are always bound.
        stmt.bindLong(3, entity.getCat());
        stmt.bindLong(4, entity.getIdx());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryListBean entity) {
        // Same binding as the overload above, but for the platform SQLiteStatement type that
        // greenDAO uses on its faster insert path.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCat());
        stmt.bindLong(4, entity.getIdx());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, there is nothing to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CategoryListBean readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset; with offset 5, url comes from column 5, name from
        // 6, cat from 7 and idx from 8.
        CategoryListBean entity = new CategoryListBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // cat
            cursor.getInt(offset + 3) // idx
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryListBean entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor path
        // above.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCat(cursor.getInt(offset + 2));
        entity.setIdx(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(CategoryListBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CategoryListBean entity) {
        // Every entity reports a null key, so the identity scope cannot cache these rows by key.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CategoryListBean entity) {
        // Always false, so greenDAO treats every entity as having no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Updates are allowed in principle, but without a key greenDAO has no way to locate a row
        // for them.
        return true;
    }
    
}
