/*
 * Holds one DAO per table of the wardrobe database, each with its own copy of the master's config
 * and an identity scope of the chosen type. The constructor must find all four DAO classes in
 * daoConfigMap; a missing one makes get return null and clone fail. clear drops the cached
 * entities of every scope, so later loads read the rows again.
 */
package main.java.com.iloiacono.what2wear.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig categoriesDaoConfig;
    private final DaoConfig clothesDaoConfig;
    private final DaoConfig gendersDaoConfig;
    private final DaoConfig typesDaoConfig;

    private final CategoriesDao categoriesDao;
    private final ClothesDao clothesDao;
    private final GendersDao gendersDao;
    private final TypesDao typesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session works on its own copy of the configs, so identity scopes are not shared
        // between sessions.
        categoriesDaoConfig = daoConfigMap.get(CategoriesDao.class).clone();
        // With the Session type, entities loaded by key are cached in this scope and reused until
        // clear runs.
        categoriesDaoConfig.initIdentityScope(type);

        clothesDaoConfig = daoConfigMap.get(ClothesDao.class).clone();
        clothesDaoConfig.initIdentityScope(type);

        gendersDaoConfig = daoConfigMap.get(GendersDao.class).clone();
        gendersDaoConfig.initIdentityScope(type);

        typesDaoConfig = daoConfigMap.get(TypesDao.class).clone();
        typesDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are ready, and each gets this session so it
        // can reach it.
        categoriesDao = new CategoriesDao(categoriesDaoConfig, this);
        clothesDao = new ClothesDao(clothesDaoConfig, this);
        gendersDao = new GendersDao(gendersDaoConfig, this);
        typesDao = new TypesDao(typesDaoConfig, this);

        // Registration lets session-level calls and query joins find the DAO of an entity class.
        registerDao(Categories.class, categoriesDao);
        registerDao(Clothes.class, clothesDao);
        registerDao(Genders.class, gendersDao);
        registerDao(Types.class, typesDao);
    }
    
    /**
     * Only the in-memory caches are emptied; nothing in the database changes, and objects already
     * handed out are no longer the ones later loads return.
     */
    public void clear() {
        categoriesDaoConfig.getIdentityScope().clear();
        clothesDaoConfig.getIdentityScope().clear();
        gendersDaoConfig.getIdentityScope().clear();
        typesDaoConfig.getIdentityScope().clear();
    }

    public CategoriesDao getCategoriesDao() {
        return categoriesDao;
    }

    public ClothesDao getClothesDao() {
        return clothesDao;
    }

    public GendersDao getGendersDao() {
        return gendersDao;
    }

    public TypesDao getTypesDao() {
        return typesDao;
    }

}
