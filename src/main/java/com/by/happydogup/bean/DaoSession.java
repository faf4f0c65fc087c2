/*
 * greenDAO session that creates and holds one DAO for each of the five entity types, all sharing
 * one database. The constructor clones each DAO's configuration from the given map, gives each
 * clone an identity scope of the requested type, builds the DAO on it, and registers it for its
 * entity class. Callers then get DAOs through the getters, and clear() discards cached entities
 * without touching the database.
 */
package com.by.happydogup.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@link AbstractDaoSession} for accessing currently active data model.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig actionGroupNameDaoConfig;
    private final DaoConfig actionInfoDaoConfig;
    private final DaoConfig categoryListBeanDaoConfig;
    private final DaoConfig dataListBeanDaoConfig;
    private final DaoConfig happyDogDaoConfig;

    private final ActionGroupNameDao actionGroupNameDao;
    private final ActionInfoDao actionInfoDao;
    private final CategoryListBeanDao categoryListBeanDao;
    private final DataListBeanDao dataListBeanDao;
    private final HappyDogDao happyDogDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope; the map must hold an entry for each
        // of the five DAO classes, or get returns null and clone throws.
        actionGroupNameDaoConfig = daoConfigMap.get(ActionGroupNameDao.class).clone();
        actionGroupNameDaoConfig.initIdentityScope(type);

        actionInfoDaoConfig = daoConfigMap.get(ActionInfoDao.class).clone();
        actionInfoDaoConfig.initIdentityScope(type);

        categoryListBeanDaoConfig = daoConfigMap.get(CategoryListBeanDao.class).clone();
        categoryListBeanDaoConfig.initIdentityScope(type);

        dataListBeanDaoConfig = daoConfigMap.get(DataListBeanDao.class).clone();
        dataListBeanDaoConfig.initIdentityScope(type);

        happyDogDaoConfig = daoConfigMap.get(HappyDogDao.class).clone();
        happyDogDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their identity scopes, and each receives this
        // session.
        actionGroupNameDao = new ActionGroupNameDao(actionGroupNameDaoConfig, this);
        actionInfoDao = new ActionInfoDao(actionInfoDaoConfig, this);
        categoryListBeanDao = new CategoryListBeanDao(categoryListBeanDaoConfig, this);
        dataListBeanDao = new DataListBeanDao(dataListBeanDaoConfig, this);
        happyDogDao = new HappyDogDao(happyDogDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic operations can
        // find the right DAO for an object.
        registerDao(ActionGroupName.class, actionGroupNameDao);
        registerDao(ActionInfo.class, actionInfoDao);
        registerDao(CategoryListBean.class, categoryListBeanDao);
        registerDao(DataListBean.class, dataListBeanDao);
        registerDao(HappyDog.class, happyDogDao);
    }

    /**
     * Empties each DAO's identity scope, so later queries read fresh entities from the database
     * instead of cached instances.
     */
    public void clear() {
        actionGroupNameDaoConfig.clearIdentityScope();
        actionInfoDaoConfig.clearIdentityScope();
        categoryListBeanDaoConfig.clearIdentityScope();
        dataListBeanDaoConfig.clearIdentityScope();
        happyDogDaoConfig.clearIdentityScope();
    }

    public ActionGroupNameDao getActionGroupNameDao() {
        return actionGroupNameDao;
    }

    public ActionInfoDao getActionInfoDao() {
        return actionInfoDao;
    }

    public CategoryListBeanDao getCategoryListBeanDao() {
        return categoryListBeanDao;
    }

    public DataListBeanDao getDataListBeanDao() {
        return dataListBeanDao;
    }

    public HappyDogDao getHappyDogDao() {
        return happyDogDao;
    }

}
