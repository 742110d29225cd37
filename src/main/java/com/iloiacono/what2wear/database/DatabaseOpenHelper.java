package main.java.com.iloiacono.what2wear.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import main.java.com.iloiacono.what2wear.model.DaoMaster;

/**
 * DatabaseOpenHelper creates the SQLiteDatabase related to the default wardrobe database (wardrobe.db),
 * copying it in the correct place from assets when it doesn't exist yet or on upgrade.
 */
public class DatabaseOpenHelper extends DaoMaster.OpenHelper {
    /**
     * These are static, so every instance shares the name and path of the most recently
     * constructed helper.
     */
    private static String DB_PATH;
    private static String DB_NAME;
    private SQLiteDatabase sqliteDatabase;
    private Context context;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context.getApplicationContext();
        DB_NAME = name;
        DB_PATH = context.getDatabasePath(DB_NAME).toString();
        try {
            createDataBase();
        }
        catch (Exception e) {
            // Any failure becomes an Error, which a catch of Exception does not stop.
            throw new Error("Unable to create database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version change the file is dropped and replaced by the asset copy. Existing rows
        // are not carried over. The constructor already replaces a file older than the schema
        // before the helper opens it, so this runs only when the asset itself is older.
        context.deleteDatabase(DB_NAME);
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
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() {
        if (!databaseExists()) {
            // An old file is removed first, so opening through the helper creates a new database
            // file (and its folder) instead of upgrading it. It is closed before the copy
            // overwrites it.
            context.deleteDatabase(DB_NAME);
            sqliteDatabase = this.getReadableDatabase();
            sqliteDatabase.close();
            copyDataBase();
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            File dbFile = new File(DB_PATH);
            // A file that exists but cannot be opened as SQLite counts as missing, so it gets
            // overwritten.
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                        SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            // database does't exist yet.
            e.printStackTrace();
        }
        // A file older than the schema counts as missing too, so it is replaced before the
        // helper opens it: the helper's upgrade runs inside that open, where it can't be.
        boolean current = checkDB != null && checkDB.getVersion() >= DaoMaster.SCHEMA_VERSION;
        if (checkDB != null) {
            checkDB.close();
        }
        return current;

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder.
     */
    public void copyDataBase() {
        try {
            //Open your local db as the input stream
            InputStream databaseInput = context.getAssets().open(DB_NAME);
            OutputStream databaseOutput = new FileOutputStream(DB_PATH);
            // transfer bytes from the input-file to the output-file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Bytes move in chunks of at
            // most 1024.
            while ((length = databaseInput.read(buffer)) > 0) {
                databaseOutput.write(buffer, 0, length);
                databaseOutput.flush();
            }
            // Close the streams
            databaseInput.close();
            databaseOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
