/*
 * Stores and reads BloodBean rows through a greenDAO session. The constructor gets a DaoManager
 * from getInstance() and passes the context to init. Every method then reads its session through
 * that manager. Failures in the write methods other than insertTask become a false return.
 * Exceptions from insertTask and from the query methods reach the caller.
 */
package com.seldato.blood.db;

import android.content.Context;

import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.BloodBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

public class BloodDaoUtil {
    private DaoManager mManager;

    public BloodDaoUtil(Context context){
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 增加单个数据
     * @param bloodBean
     * @return
     */
    public boolean insertTask(BloodBean bloodBean){
        // The -1 test is the only failure check here; with no try block, an exception thrown by
        // insert, such as one for a duplicate key, propagates instead of returning false.
        return mManager.getDaoSession().getBloodBeanDao().insert(bloodBean)==-1?false:true;
    }

    /**
     * 增加多个数据
     * @param taskList
     * @return
     */
    public boolean insertMultTask(final List<BloodBean> taskList){
        boolean flag= false;
        try {
            // runInTx commits only if the whole loop completes, so one failing bean rolls back the
            // earlier inserts and the method returns false. insertOrReplace lets a later bean
            // overwrite an earlier one with the same key: three beans, two sharing a key, leave
            // two rows.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for(BloodBean bloodBean: taskList){
                        mManager.getDaoSession().getBloodBeanDao().insertOrReplace(bloodBean);
                    }
                }
            });
            flag =true;
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 修改 单个数据
     * @param bloodBean
     * @return
     */
    public boolean updateTask(BloodBean bloodBean){
        boolean flag = false;
        try {
            mManager.getDaoSession().getBloodBeanDao().update(bloodBean);
            flag =true;
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除单个数据
     * @param bloodBean
     * @return
     */
    public boolean deleteTask(BloodBean bloodBean){
        boolean flag = false;
        try {
            mManager.getDaoSession().getBloodBeanDao().delete(bloodBean);
            flag =true;
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 根据条件 删除
     */
    public boolean deleteByCondition(WhereCondition cond){
        boolean flag =false;
        try{
            DeleteQuery bd = mManager.getDaoSession().queryBuilder(BloodBean.class)
                    .where(cond).buildDelete();
            // Rows are deleted in SQL only, and cached entities stay attached to the session, so
            // queryTaskById may still return a deleted bean from the cache.
            bd.executeDeleteWithoutDetachingEntities();
            flag =true;
        }catch (Exception e){}

        return flag;
    }

    /**
     * 删除所有
     * @return
     */
    public boolean deleteAll(){
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(BloodBean.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 查询所有
     * @return
     */
    public List<BloodBean> queryAllTask(){
        return mManager.getDaoSession().loadAll(BloodBean.class);
    }

    /**
     * 查询  主键
     * @param key
     * @return
     */
    public BloodBean queryTaskById(long key){
        return mManager.getDaoSession().load(BloodBean.class, key);
    }

    /**
     * 使用sql 语句查询
     * @param where
     * @param params
     * @return
     */
    public List<BloodBean> queryTaskByNativeSql(String where, String[] params){
        // greenDAO appends where directly to its select-all statement, so the text must begin with
        // WHERE, and each ? placeholder is bound in order from params.
        return mManager.getDaoSession().queryRaw(BloodBean.class, where, params);
    }

    /**
     * 使用queryBuilder 查询
     * @return
     */
    public List<BloodBean> queryTaskByQueryBuilder(WhereCondition cond){
        return mManager.getDaoSession().queryBuilder(BloodBean.class)
                .where(cond)
                .list();
    }

    public List<BloodBean> queryTaskByQueryBuilder( long key){
        return mManager.getDaoSession().queryBuilder(BloodBean.class)
                .where(BloodBeanDao.Properties._id.eq(key))
                .list();
    }

    public boolean isEmpty(){
        // limit(1) fetches at most one row, so the check does not load the whole table.
        List<BloodBean> list = mManager.getDaoSession().queryBuilder(BloodBean.class).limit(1).list();
        return list.isEmpty();
    }
}
