/*
 * Starts fault collection on a background thread as soon as it is constructed, passing the
 * activity and a new FaultTable to FaultCollectUtil, and only logs a failure.
 */
package cn.net.fendario.xrbridge;

import android.app.Activity;
import android.util.Log;

import cn.net.fendario.xrbridge.database.FaultTable;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;

/**
 * 类名: LaunchInit 类说明: 初始化类
 */
public class LaunchInit implements Runnable {

    private Activity activity;

    public LaunchInit(Activity context) {
        activity = context;
        Thread t = new Thread(this);
        t.start();
    }

    /*
     * 方法描述: run() 重写说明: 重写Runnable的run()，负责在应用启动时进行异常采集启动。
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            FaultCollectUtil.infoRecordStart(activity, new FaultTable(activity));
        } catch (Exception e) {
            Log.e("util.LaunchInit.run()", "异常采集启动失败！");
        }
    }
}
