/*
 * Maps Clothes objects to rows of the CLOTHES table through greenDAO's AbstractDao, which calls
 * these hooks while inserting, updating and loading. The column order is set once and repeated
 * everywhere: id, image name, category id and color id sit at ordinals 0 to 3 in Properties and in
 * the CREATE statement, at cursor positions offset+0 to offset+3, and at statement parameters 1 to
 * 4. Changing a column means editing all four places together.
 */
package main.java.com.iloiacono.what2wear.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CLOTHES".
*/
public class ClothesDao extends AbstractDao<Clothes, Long> {

    public static final String TABLENAME = "CLOTHES";

    /**
     * Properties of entity Clothes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; "_id" is the column name used in SQL, while
         * "id" is the entity field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Image_name = new Property(1, String.class, "image_name", false, "IMAGE_NAME");
        public final static Property Category_id = new Property(2, int.class, "category_id", false, "CATEGORY_ID");
        public final static Property Color_id = new Property(3, int.class, "color_id", false, "COLOR_ID");
    }


    public ClothesDao(DaoConfig config) {
        super(config);
    }
    
    public ClothesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose the key when none is bound, and the three NOT NULL
        // columns reject a row that lacks any of these values.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOTHES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IMAGE_NAME\" TEXT NOT NULL ," + // 1: image_name
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 2: category_id
                "\"COLOR_ID\" INTEGER NOT NULL );"); // 3: color_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOTHES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Clothes entity) {
        // Clearing first matters because the statement may be reused: without it a previous
        // entity's id would stay bound in slot 1 when this entity's id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound, slot 1 is NULL and SQLite assigns the next id; an id that is set, for
            // example 7, is written as is.
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getImage_name());
        stmt.bindLong(3, entity.getCategory_id());
        stmt.bindLong(4, entity.getColor_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so with offset 4 the key
        // is read from column 4 and the image name from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Clothes readEntity(Cursor cursor, int offset) {
        Clothes entity = new Clothes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // image_name
            cursor.getInt(offset + 2), // category_id
            cursor.getInt(offset + 3) // color_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Clothes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImage_name(cursor.getString(offset + 1));
        entity.setCategory_id(cursor.getInt(offset + 2));
        entity.setColor_id(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Clothes entity, long rowId) {
        // Writes SQLite's new row id back into the object, so it can later be updated or deleted
        // by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Clothes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
