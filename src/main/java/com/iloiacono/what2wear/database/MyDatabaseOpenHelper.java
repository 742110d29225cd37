package main.java.com.iloiacono.what2wear.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

import main.java.com.iloiacono.what2wear.model.MyDaoMaster;

/**
 * MyDatabaseOpenHelper creates the SQLiteDatabase related to the extra closet database (myWardrobe.db),
 * creating its tables when it doesn't exist yet.
 */
public class MyDatabaseOpenHelper extends MyDaoMaster.OpenHelper {
    /**
     * Static, so every instance uses the path of the most recently constructed helper.
     */
    private static String DB_PATH;
    private SQLiteDatabase sqliteDatabase;

    public MyDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        DB_PATH = context.getDatabasePath(name).toString();
        try {
            createDataBase();
        }
        catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An existing file makes this return at once, so tables are neither altered nor recreated
        // on upgrade.
        createDataBase();
    }

    public void openDatabase() {
        sqliteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        super.close();
    }

    public SQLiteDatabase getSqliteDatabase() {
        return sqliteDatabase;
    }

    /**
     * Creates a empty database on the system and creates all its tables.
     */
    public void createDataBase() {
        if (!databaseExists()) {
            // Opening through the helper creates the empty database file before the tables are
            // added.
            sqliteDatabase = this.getReadableDatabase();
            // Passing true creates each table only if it does not exist yet.
            MyDaoMaster.createAllTables(sqliteDatabase, true);
            sqliteDatabase.close();
        }
    }

    /**
     * Check if the database already exist to avoid re-creating it each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            File dbFile = new File(DB_PATH);
            // A file that exists but cannot be opened as SQLite counts as missing, so tables are
            // created again.
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                        SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            // database does't exist yet.
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;

    }
}
