/*
 * Builds the schema of the stock wardrobe database and hands out sessions on it. createAllTables
 * and dropAllTables run the table statements of the four DAOs, and the open helpers call them when
 * Android creates or upgrades the file. The constructor registers the same four DAO classes so
 * that newSession can pass their configs to a DaoSession, which can only build a DAO registered
 * here.
 */
package main.java.com.iloiacono.what2wear.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs of the stock wardrobe database.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Must equal the PRAGMA user_version of assets/wardrobe.db, or the open helper upgrades the
     * copied file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CategoriesDao.createTable(db, ifNotExists);
        ClothesDao.createTable(db, ifNotExists);
        GendersDao.createTable(db, ifNotExists);
        TypesDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CategoriesDao.dropTable(db, ifExists);
        ClothesDao.dropTable(db, ifExists);
        GendersDao.dropTable(db, ifExists);
        TypesDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the file and calls
            // onCreate or onUpgrade; onUpgrade is left to subclasses.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false, so a file that already holds any of these tables makes
            // creation fail rather than skip it.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old file doesn't stop the drop; every
            // stored row is lost before onCreate rebuilds empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CategoriesDao.class);
        registerDaoClass(ClothesDao.class);
        registerDaoClass(GendersDao.class);
        registerDaoClass(TypesDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope means loading the same key twice in one session gives back the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
