/*
 * Stores and reads StepData rows through a greenDAO session, which it gets from a DaoManager that
 * the constructor fetches and initialises with the context. It offers single and batch inserts,
 * updates, deletes by bean, by condition or all at once, and several lookups. isDayExist builds on
 * the condition query to test whether any row is stored for a given day. Most write methods catch
 * exceptions and return false; insertTask and every read method let exceptions propagate.
 */
package com.seldato.blood.db;

import android.content.Context;

import com.seldato.blood.bean.StepData;
import com.seldato.blood.bean.StepDataDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

public class StepDaoUtil {
    private DaoManager mManager;

    public StepDaoUtil(Context context){
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 增加单个数据
     * @param stepData
     * @return
     */
    public boolean insertTask(StepData stepData){
        return mManager.getDaoSession().getStepDataDao().insert(stepData)==-1?false:true;
    }

    /**
     * 增加多个数据
     * @param taskList
     * @return
     */
    public boolean insertMultTask(final List<StepData> taskList){
        boolean flag= false;
        try {
            // All inserts share one transaction: if any insertOrReplace throws, none of the batch
            // is kept and false is returned. Beans whose key already exists replace the stored row
            // instead of failing, so for a list of five beans where two keys exist already, three
            // rows are added and two are overwritten.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for(StepData stepData: taskList){
                        mManager.getDaoSession().getStepDataDao().insertOrReplace(stepData);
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
     * @param stepData
     * @return
     */
    public boolean updateTask(StepData stepData){
        boolean flag = false;
        try {
            mManager.getDaoSession().getStepDataDao().update(stepData);
            flag =true;
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除单个数据
     * @param stepData
     * @return
     */
    public boolean deleteTask(StepData stepData){
        boolean flag = false;
        try {
            // greenDAO deletes by the bean's key; a bean with no key makes it throw, and that case
            // returns false here.
            mManager.getDaoSession().getStepDataDao().delete(stepData);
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
            //删除
            DeleteQuery bd = mManager.getDaoSession().queryBuilder(StepData.class)
                    .where(cond).buildDelete();
            // This runs one DELETE for every row matching cond. Beans already cached by the
            // session are not detached, so a later load may still return them. The empty catch
            // makes any failure return false with no log.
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
            mManager.getDaoSession().deleteAll(StepData.class);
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
    public List<StepData> queryAllTask(){
        return mManager.getDaoSession().loadAll(StepData.class);
    }

    /**
     * 查询  主键
     * @param key
     * @return
     */
    public StepData queryTaskById(long key){
        // Returns null when no row has this key.
        return mManager.getDaoSession().load(StepData.class, key);
    }

    /**
     * 使用sql 语句查询
     * @param where
     * @param params
     * @return
     */
    public List<StepData> queryTaskByNativeSql(String where, String[] params){
        return mManager.getDaoSession().queryRaw(StepData.class, where, params);
    }

    /**
     * 使用queryBuilder 查询
     * @return
     */
    public List<StepData> queryTaskByQueryBuilder(WhereCondition cond){
        return mManager.getDaoSession().queryBuilder(StepData.class).where(cond).list();
    }

    public List<StepData> queryTaskByQueryBuilder( long key){
        return mManager.getDaoSession().queryBuilder(StepData.class)
                .where(StepDataDao.Properties._id.eq(key))
                .list();
    }

    public boolean isEmpty(){
        List<StepData> list = mManager.getDaoSession().queryBuilder(StepData.class).limit(1).list();
        return list.isEmpty();
    }

    public boolean isDayExist(String today){
        // The comparison is exact string equality, so today must be formatted the same way as the
        // stored Today values; the method returns true as soon as one matching row exists.
        List<StepData> stepDataList = queryTaskByQueryBuilder(StepDataDao.Properties.Today.eq(today));
        return stepDataList!=null && stepDataList.size()>0?true:false;
    }
}
