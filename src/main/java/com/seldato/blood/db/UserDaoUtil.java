/*
 * Stores and reads UserSimpleBean rows through a greenDAO session. The constructor gets a
 * DaoManager and calls init with the context, and each method reads the session through it. Writes
 * return true on success. Apart from insertTask, a failed write returns false, and a failed read
 * throws to the caller. isUserExist runs an equality query on the UserName property to report
 * whether a name is already stored.
 */
package com.seldato.blood.db;

import android.content.Context;

import com.seldato.blood.bean.UserSimpleBean;
import com.seldato.blood.bean.UserSimpleBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

public class UserDaoUtil {
    private DaoManager mManager;

    public UserDaoUtil(Context context){
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 增加单个数据
     * @param userSimpleBean
     * @return
     */
    public boolean insertTask(UserSimpleBean userSimpleBean){
        // insert returns the new row id. The result is false only when that id is -1; an exception
        // from insert, for example on a duplicate key, is not caught and reaches the caller.
        return mManager.getDaoSession().getUserSimpleBeanDao().insert(userSimpleBean)==-1?false:true;
    }

    /**
     * 增加多个数据
     * @param taskList
     * @return
     */
    public boolean insertMultTask(final List<UserSimpleBean> taskList){
        boolean flag= false;
        try {
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for(UserSimpleBean userSimpleBean: taskList){
                        // Inside the transaction, each bean either adds a new row or replaces the
                        // row with the same key. An exception anywhere rolls back the whole list
                        // and gives false. If two beans in the list share a key, the later one's
                        // values are kept.
                        mManager.getDaoSession().getUserSimpleBeanDao().insertOrReplace(userSimpleBean);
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
     * @param userSimpleBean
     * @return
     */
    public boolean updateTask(UserSimpleBean userSimpleBean){
        boolean flag = false;
        try {
            // greenDAO writes the bean's fields to the row matching its key. An exception from the
            // write is printed and reported as false.
            mManager.getDaoSession().getUserSimpleBeanDao().update(userSimpleBean);
            flag =true;
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除单个数据
     * @param userSimpleBean
     * @return
     */
    public boolean deleteTask(UserSimpleBean userSimpleBean){
        boolean flag = false;
        try {
            mManager.getDaoSession().getUserSimpleBeanDao().delete(userSimpleBean);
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
            DeleteQuery bd = mManager.getDaoSession().queryBuilder(UserSimpleBean.class)
                    .where(cond).buildDelete();
            // The DELETE runs directly in SQL, and cached users are not detached from the session.
            // Exceptions are swallowed without printing, so false is the only sign of failure.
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
            // Clears the whole user table in one call; true only means no exception was raised,
            // even when the table was already empty.
            mManager.getDaoSession().deleteAll(UserSimpleBean.class);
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
    public List<UserSimpleBean> queryAllTask(){
        return mManager.getDaoSession().loadAll(UserSimpleBean.class);
    }

    /**
     * 查询  主键
     * @param key
     * @return
     */
    public UserSimpleBean queryTaskById(long key){
        // Returns null if no user has this key; the query-builder overload below returns an empty
        // list in that case.
        return mManager.getDaoSession().load(UserSimpleBean.class, key);
    }

    /**
     * 使用sql 语句查询
     * @param where
     * @param params
     * @return
     */
    public List<UserSimpleBean> queryTaskByNativeSql(String where, String[] params){
        return mManager.getDaoSession().queryRaw(UserSimpleBean.class, where, params);
    }

    /**
     * 使用queryBuilder 查询
     * @return
     */
    public List<UserSimpleBean> queryTaskByQueryBuilder(WhereCondition cond){
        return mManager.getDaoSession().queryBuilder(UserSimpleBean.class).where(cond).list();
    }

    public List<UserSimpleBean> queryTaskByQueryBuilder( long key){
        return mManager.getDaoSession().queryBuilder(UserSimpleBean.class)
                .where(UserSimpleBeanDao.Properties._id.eq(key))
                .list();
    }

    public boolean isEmpty(){
        List<UserSimpleBean> list = mManager.getDaoSession().queryBuilder(UserSimpleBean.class).limit(1).list();
        return list.isEmpty();
    }

    public boolean isUserExist(String userName){
        // Matches UserName by exact equality, so names differing only in case count as different
        // users. Returns true when at least one row matches, including when several rows share the
        // name.
        List<UserSimpleBean> userSimpleBeans = queryTaskByQueryBuilder(UserSimpleBeanDao.Properties.UserName.eq(userName));
        return userSimpleBeans!=null && userSimpleBeans.size()>0?true:false;
    }
}
