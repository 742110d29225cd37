/*
 * Singleton that opens two SQLite databases through greenDAO: a catalogue database of clothes,
 * categories, types and genders, copied from assets by its helper, and a personal closet database
 * holding one table. getInstance builds both connections on first use, or again once either handle
 * is null, and closeDbConnection closes both and clears the singleton so the next getInstance
 * reopens them. Catalogue queries read the first database, while insert, delete, backup, restore
 * and reset work only on the closet table. Backup and restore go through a text file via
 * CommonUtilities and report to the user with Toasts on the stored application context.
 */
package main.java.com.iloiacono.what2wear.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.model.Categories;
import main.java.com.iloiacono.what2wear.model.CategoriesDao;
import main.java.com.iloiacono.what2wear.model.Clothes;
import main.java.com.iloiacono.what2wear.model.ClothesDao;
import main.java.com.iloiacono.what2wear.model.DaoMaster;
import main.java.com.iloiacono.what2wear.model.DaoSession;
import main.java.com.iloiacono.what2wear.model.Genders;
import main.java.com.iloiacono.what2wear.model.GendersDao;
import main.java.com.iloiacono.what2wear.model.MyDaoMaster;
import main.java.com.iloiacono.what2wear.model.MyDaoSession;
import main.java.com.iloiacono.what2wear.model.My_Clothes;
import main.java.com.iloiacono.what2wear.model.My_ClothesDao;
import main.java.com.iloiacono.what2wear.model.Types;
import main.java.com.iloiacono.what2wear.model.TypesDao;

/**
 * DatabaseManager manages all the database explicit calls in a consistent environment.
 */
public class DatabaseManager {

    public static final String DB_NAME = "wardrobe.db";
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private ClothesDao clothesDao;
    private CategoriesDao categoriesDao;
    private TypesDao typesDao;
    private GendersDao gendersDao;

    public static final String DB_NAME_MY = "myWardrobe.db";
    private SQLiteDatabase mydb;
    private MyDaoMaster myDaoMaster;
    private MyDaoSession myDaoSession;
    private My_ClothesDao myClothesDao;

    private static DatabaseManager databaseManager;
    private Context mContext;

    private DatabaseManager(Context context) {
        databaseManager = this;
        // The application context is kept, not the caller's, because this object lives in a static
        // field beyond any single activity.
        mContext = context.getApplicationContext();

        // The helper's constructor copies the asset file before getWritableDatabase opens it, if
        // the file is missing or older than the schema.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, DB_NAME, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        clothesDao = daoSession.getClothesDao();
        categoriesDao = daoSession.getCategoriesDao();
        typesDao = daoSession.getTypesDao();
        gendersDao = daoSession.getGendersDao();

        // On first run this helper's constructor creates the closet tables.
        MyDatabaseOpenHelper helperMy = new MyDatabaseOpenHelper(context, DB_NAME_MY, null);
        mydb = helperMy.getWritableDatabase();
        myDaoMaster = new MyDaoMaster(mydb);
        myDaoSession = myDaoMaster.newSession();
        myClothesDao = myDaoSession.getMy_ClothesDao();

    }

    /**
     * Obtain an instance of this class creating it if necessary
     *
     * @param context activity from where this method has been called
     * @return instance of DatabaseManager
     */
    public static DatabaseManager getInstance(Context context) {
        // A null handle also forces a rebuild, so the instance is rebuilt both on first use and
        // after closeDbConnection.
        if (databaseManager == null || databaseManager.db == null || databaseManager.mydb == null) {
            databaseManager = new DatabaseManager(context);
        }
        return databaseManager;
    }

    /**
     * Close connection of DatabaseManager
     */
    public void closeDbConnection() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (mydb != null && mydb.isOpen()) {
            mydb.close();
        }
        // Clearing the static reference makes the next getInstance open fresh connections. This
        // object's DAOs point at closed databases afterwards and must not be used.
        databaseManager = null;
    }

    // Queries
    public List<Genders> getAllGenders() {
        return gendersDao.loadAll();
    }

    public Genders getGenderByName(String name) {
        // unique returns null when no gender has that name, and greenDAO throws when more than one
        // does.
        return gendersDao.queryBuilder().where(GendersDao.Properties.Name.eq(name)).unique();
    }

    public List<Types> getAllTypes() {
        return typesDao.loadAll();
    }

    public List<Clothes> getAllClothes() {
        return clothesDao.loadAll();
    }

    public List<My_Clothes> getAllMyClothes() {
        // When loading fails, the result is null rather than an empty list, so callers such as
        // backupDatabase must check for both.
        List<My_Clothes> list = null;
        try {
            list = myClothesDao.loadAll();
        } catch (Exception e) {}

        return list;
    }

    public boolean insertAllMyClothes(List<My_Clothes> list) {
        try {
            // The whole list is inserted in one transaction. An exception is printed and not
            // rethrown; false tells the caller.
            myClothesDao.insertInTx(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<Clothes> getClothesByCategory(String category) {
        QueryBuilder<Clothes> qb = clothesDao.queryBuilder();
        // The join matches Clothes.Category_id to Categories.Id and keeps rows whose category has
        // the given name.
        qb.join(ClothesDao.Properties.Category_id, Categories.class, CategoriesDao.Properties.Id)
                .where(CategoriesDao.Properties.Name.eq(category));
        return qb.list();
    }

    public List<My_Clothes> getMyClothesByCategory(String category) {
        // The name is resolved to an id in the catalogue database and then used against the closet
        // database, because the two are separate files and one query cannot join them. An unknown
        // name leaves cat null, so cat.getId() throws a NullPointerException.
        Categories cat = categoriesDao.queryBuilder().where(CategoriesDao.Properties.Name.eq(category)).unique();

        return myClothesDao.queryBuilder().where(My_ClothesDao.Properties.Category_id.eq(cat.getId())).list();
    }

    public Categories getCategoryById(int id) {
        return categoriesDao.loadByRowId(id);
    }

    public List<Categories> getCategoriesByType(long gender, long type) {
        // Chained where calls are combined with AND, so a category must match both type and
        // gender.
        return categoriesDao.queryBuilder().where(CategoriesDao.Properties.Type.eq(type)).where(CategoriesDao.Properties.Gender.eq(gender)).list();
    }

    public Integer insertMyClothesElement(String name, long category, long colorId) {
        // A null id lets SQLite assign the key. The long arguments, and the returned row id, are
        // narrowed to int.
        My_Clothes myClothes = new My_Clothes(null, name, (int) category, (int) colorId);
        return (int) myClothesDao.insert(myClothes);
    }

    public void deleteMyClothesElement(My_Clothes myClothesDelete) {
        myClothesDao.delete(myClothesDelete);
    }

    public void backupDatabase() {
        String backup = new String();
        String fullPath = CommonVariables.getFullPath() + CommonVariables.getDatabasefile();
        List<My_Clothes> list = getAllMyClothes();
        if (list == null || list.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.noBackupItems), Toast.LENGTH_SHORT).show();
            return;
        }

        for (My_Clothes item : list) {
            // Each item becomes one line of the form image;category;color, for example
            // "shirt.png;4;2" followed by a newline. Locale.US keeps the digits in ASCII for the
            // parser on restore.
            backup += String.format(Locale.US, "%s;%s;%d\n", item.getImage_name(), item.getCategory_id(), item.getColor_id());
        }
        // A toast is shown only on success; nothing is shown here when writing the file fails.
        if (CommonUtilities.backupToFile(backup, fullPath, mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.backupDone), Toast.LENGTH_SHORT).show();
        }
    }

    public void restoreDatabase() {
        String fullPath = CommonVariables.getFullPath() + CommonVariables.getDatabasefile();
        List<My_Clothes> list = CommonUtilities.importBackupFile(fullPath, mContext);
        if (list == null || list.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.noBackupItems), Toast.LENGTH_SHORT).show();
            return;
        }
        // The old rows go only together with a successful insert of the backup.
        boolean restored = false;
        // insertInTx's own transaction nests inside this one. If the insert fails,
        // setTransactionSuccessful is skipped, so endTransaction rolls back the deleteAll as well
        // and the old rows stay.
        mydb.beginTransaction();
        try {
            myClothesDao.deleteAll();
            restored = insertAllMyClothes(list);
            if (restored)
                mydb.setTransactionSuccessful();
        } finally {
            mydb.endTransaction();
        }
        Toast.makeText(mContext, mContext.getString(restored ? R.string.restoreDone : R.string.error), Toast.LENGTH_SHORT).show();
    }

    public void resetDatabase() {
        // Only the closet table is emptied; the catalogue database is left as it is. No toast is
        // shown and no backup is taken first.
        myClothesDao.deleteAll();
    }

    public enum Category {
        SHOES, SOCKS, BOTTOM_WEAR, TOP_WEAR, JACKET, ACCESSORY_NECK, ACCESSORY_HANDS, ACCESSORY_HEAD, ACCESSORY_SUN, ACCESSORY_RAIN
    }

    public enum Gender {
        MAN, WOMAN
    }

    public enum Attribute {
        SHORT, LONG, WINTER, LIGHT, HEAVY, RAIN, ELEGANT, OPEN, NO_SLEEVES, SKIRT, DRESS, SPORT, HEEL, BOOT, CLOSED
    }

    public enum Closet {
        DEFAULT, MY_CLOTHES, ALL
    }

}
