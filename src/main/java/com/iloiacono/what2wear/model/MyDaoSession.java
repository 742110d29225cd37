/*
 * Gives one session access to My_ClothesDao, whose config is cloned from the master's map so its
 * identity scope belongs to this session alone. clear empties that scope without touching the
 * database.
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
public class MyDaoSession extends AbstractDaoSession {

    private final DaoConfig my_ClothesDaoConfig;

    private final My_ClothesDao my_ClothesDao;

    public MyDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The master must have registered My_ClothesDao, or get returns null and clone throws.
        my_ClothesDaoConfig = daoConfigMap.get(My_ClothesDao.class).clone();
        my_ClothesDaoConfig.initIdentityScope(type);

        my_ClothesDao = new My_ClothesDao(my_ClothesDaoConfig, this);

        registerDao(My_Clothes.class, my_ClothesDao);
    }
    
    public void clear() {
        my_ClothesDaoConfig.getIdentityScope().clear();
    }

    public My_ClothesDao getMy_ClothesDao() {
        return my_ClothesDao;
    }

}
