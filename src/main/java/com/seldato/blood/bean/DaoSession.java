/*
 * Owns one DAO per entity type over a single Database for the lifetime of the session. The
 * constructor clones each DaoConfig from the supplied map and gives the clone an identity scope of
 * the requested type. It then wraps that clone in its DAO and registers the DAO under its entity
 * class, so the scope lives in this session's copy rather than in the shared map entry. clear()
 * empties those per-session scopes.
 */
package com.seldato.blood.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bloodBeanDaoConfig;
    private final DaoConfig stepDataDaoConfig;
    private final DaoConfig userSimpleBeanDaoConfig;

    private final BloodBeanDao bloodBeanDao;
    private final StepDataDao stepDataDao;
    private final UserSimpleBeanDao userSimpleBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain an entry for each of the three DAO classes; a missing one makes get
        // return null and the clone call throw NullPointerException.
        bloodBeanDaoConfig = daoConfigMap.get(BloodBeanDao.class).clone();
        bloodBeanDaoConfig.initIdentityScope(type);

        stepDataDaoConfig = daoConfigMap.get(StepDataDao.class).clone();
        stepDataDaoConfig.initIdentityScope(type);

        userSimpleBeanDaoConfig = daoConfigMap.get(UserSimpleBeanDao.class).clone();
        userSimpleBeanDaoConfig.initIdentityScope(type);

        bloodBeanDao = new BloodBeanDao(bloodBeanDaoConfig, this);
        stepDataDao = new StepDataDao(stepDataDaoConfig, this);
        userSimpleBeanDao = new UserSimpleBeanDao(userSimpleBeanDaoConfig, this);

        registerDao(BloodBean.class, bloodBeanDao);
        registerDao(StepData.class, stepDataDao);
        registerDao(UserSimpleBean.class, userSimpleBeanDao);
    }
    
    public void clear() {
        bloodBeanDaoConfig.clearIdentityScope();
        stepDataDaoConfig.clearIdentityScope();
        userSimpleBeanDaoConfig.clearIdentityScope();
    }

    public BloodBeanDao getBloodBeanDao() {
        return bloodBeanDao;
    }

    public StepDataDao getStepDataDao() {
        return stepDataDao;
    }

    public UserSimpleBeanDao getUserSimpleBeanDao() {
        return userSimpleBeanDao;
    }

}
