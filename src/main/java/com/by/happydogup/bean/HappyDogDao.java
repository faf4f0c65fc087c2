/*
 * Maps HappyDog objects to rows of the SQLite "Dog" table through greenDAO's AbstractDao, using
 * the primitive long id as the key. The static createTable and dropTable methods issue the table's
 * DDL. The two bindValues overloads write an entity into a statement, and the two readEntity
 * methods build or refill an entity from a cursor row. One column order runs through the
 * Properties ordinals, the CREATE TABLE text, the bind indices and the cursor offsets, so adding,
 * removing or reordering a field means editing all four in step. Key handling always comes from
 * the entity's id, and hasKey is not supported.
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
 * DAO for table "Dog".
 */
public class HappyDogDao extends AbstractDao<HappyDog, Long> {

    /**
     * The same table name is also written out in createTable and dropTable, so renaming it means
     * editing all three.
     */
    public static final String TABLENAME = "Dog";

    /**
     * Properties of entity HappyDog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 must follow the column order in createTable and the cursor offsets in
         * readEntity. The fourth argument marks only Id as the primary key, and the last argument
         * is the SQL column name, which for Id is _id rather than id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property GrowUp = new Property(1, float.class, "growUp", false, "growUp");
        public final static Property Hunger = new Property(2, int.class, "hunger", false, "hunger");
        public final static Property Health = new Property(3, int.class, "health", false, "health");
        public final static Property Mood = new Property(4, int.class, "mood", false, "mood");
        public final static Property BirthTime = new Property(5, long.class, "birthTime", false, "birthTime");
        public final static Property IsLife = new Property(6, boolean.class, "isLife", false, "isLife");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        public final static Property HungerRes = new Property(8, int.class, "hungerRes", false, "hungerRes");
        public final static Property HealthyRes = new Property(9, int.class, "healthyRes", false, "healthyRes");
        public final static Property MoodResHu = new Property(10, int.class, "moodResHu", false, "moodResHu");
        public final static Property MoodResHe = new Property(11, int.class, "moodResHe", false, "moodResHe");
        public final static Property DiePoint = new Property(12, int.class, "diePoint", false, "diePoint");
    }


    public HappyDogDao(DaoConfig config) {
        super(config);
    }

    public HappyDogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "Dog" (...), so
        // it does nothing on an existing table; with false it raises an SQL error if the table is
        // already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column is NOT NULL, to match HappyDog's primitive fields. isLife uses INTEGER
        // because SQLite has no boolean type, and _id declared as INTEGER PRIMARY KEY becomes the
        // table's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"Dog\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"growUp\" REAL NOT NULL ," + // 1: growUp
                "\"hunger\" INTEGER NOT NULL ," + // 2: hunger
                "\"health\" INTEGER NOT NULL ," + // 3: health
                "\"mood\" INTEGER NOT NULL ," + // 4: mood
                "\"birthTime\" INTEGER NOT NULL ," + // 5: birthTime
                "\"isLife\" INTEGER NOT NULL ," + // 6: isLife
                "\"time\" INTEGER NOT NULL ," + // 7: time
                "\"hungerRes\" INTEGER NOT NULL ," + // 8: hungerRes
                "\"healthyRes\" INTEGER NOT NULL ," + // 9: healthyRes
                "\"moodResHu\" INTEGER NOT NULL ," + // 10: moodResHu
                "\"moodResHe\" INTEGER NOT NULL ," + // 11: moodResHe
                "\"diePoint\" INTEGER NOT NULL );"); // 12: diePoint
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Dog\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HappyDog entity) {
        // Clears any values left from an earlier use of a reused statement before all 13 slots are
        // bound again.
        stmt.clearBindings();
        // SQL parameters are 1-based, so the field with ordinal n binds at index n+1; for example
        // hunger, ordinal 2, binds at 3. The id is always bound, so an insert uses the entity's
        // own id (0 for a fresh no-arg instance), and a second insert with the same id breaks the
        // primary key constraint.
        stmt.bindLong(1, entity.getId());
        // The float is widened to double for the REAL column.
        stmt.bindDouble(2, entity.getGrowUp());
        stmt.bindLong(3, entity.getHunger());
        stmt.bindLong(4, entity.getHealth());
        stmt.bindLong(5, entity.getMood());
        stmt.bindLong(6, entity.getBirthTime());
        // The boolean is written as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getIsLife() ? 1L: 0L);
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getHungerRes());
        stmt.bindLong(10, entity.getHealthyRes());
        stmt.bindLong(11, entity.getMoodResHu());
        stmt.bindLong(12, entity.getMoodResHe());
        stmt.bindLong(13, entity.getDiePoint());
    }

    /**
     * Same bindings as the DatabaseStatement overload but for Android's SQLiteStatement; the two
     * bodies must be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HappyDog entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindDouble(2, entity.getGrowUp());
        stmt.bindLong(3, entity.getHunger());
        stmt.bindLong(4, entity.getHealth());
        stmt.bindLong(5, entity.getMood());
        stmt.bindLong(6, entity.getBirthTime());
        stmt.bindLong(7, entity.getIsLife() ? 1L: 0L);
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getHungerRes());
        stmt.bindLong(10, entity.getHealthyRes());
        stmt.bindLong(11, entity.getMoodResHu());
        stmt.bindLong(12, entity.getMoodResHe());
        stmt.bindLong(13, entity.getDiePoint());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0 because Id has ordinal 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public HappyDog readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so table column k is read
        // at offset+k; with offset 0, for example, hunger comes from column 2 and diePoint from
        // column 12.
        HappyDog entity = new HappyDog( //
            cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // growUp
            cursor.getInt(offset + 2), // hunger
            cursor.getInt(offset + 3), // health
            cursor.getInt(offset + 4), // mood
            cursor.getLong(offset + 5), // birthTime
            cursor.getShort(offset + 6) != 0, // isLife
            cursor.getLong(offset + 7), // time
            cursor.getInt(offset + 8), // hungerRes
            cursor.getInt(offset + 9), // healthyRes
            cursor.getInt(offset + 10), // moodResHu
            cursor.getInt(offset + 11), // moodResHe
            cursor.getInt(offset + 12) // diePoint
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HappyDog entity, int offset) {
        // Refills an existing instance from the same offsets as the constructor-based readEntity,
        // overwriting every field.
        entity.setId(cursor.getLong(offset + 0));
        entity.setGrowUp(cursor.getFloat(offset + 1));
        entity.setHunger(cursor.getInt(offset + 2));
        entity.setHealth(cursor.getInt(offset + 3));
        entity.setMood(cursor.getInt(offset + 4));
        entity.setBirthTime(cursor.getLong(offset + 5));
        // The stored 1 or 0 is read as a short and compared with zero to rebuild the boolean.
        entity.setIsLife(cursor.getShort(offset + 6) != 0);
        entity.setTime(cursor.getLong(offset + 7));
        entity.setHungerRes(cursor.getInt(offset + 8));
        entity.setHealthyRes(cursor.getInt(offset + 9));
        entity.setMoodResHu(cursor.getInt(offset + 10));
        entity.setMoodResHe(cursor.getInt(offset + 11));
        entity.setDiePoint(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HappyDog entity, long rowId) {
        // Copies the row id returned by the insert into the entity so that getKey reports it
        // afterwards, and returns it boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HappyDog entity) {
        // A null entity yields a null key. A non-null one always yields a key, because id is a
        // primitive long that is never null, even when it is 0 and no matching row exists.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HappyDog entity) {
        // Every call ends in this exception, whatever the entity; the primitive id has no null
        // state that could mark an entity without a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
