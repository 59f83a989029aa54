/*
 * Keeps the process-wide request state in static fields: a queue of waiting requests and a set of
 * running ones, both AbstractCommonData maps keyed by generated keys, plus a pause flag.
 * addService stamps a request, attaches a ProgressDialog and queues it. BaseService's loop calls
 * getService to move one entry to the running set, and its handler calls removeRunningService when
 * the reply is handled. stopService and startService only toggle the flag the loop reads, and the
 * queue is kept while paused.
 */
package com.bravinex.android.libs.service;

import android.app.ProgressDialog;
import android.content.Context;

import com.bravinex.android.libs.util.SystemUtil;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.commondata.CommonDataElement;
import com.bravinex.factory.DataConvertFactory;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 后台服务控制类
 * 该控制类不仅控制线程的开启 暂停 停止还控制每个等待的服务和运行的服务
 *
 */

public class ServiceController {
    private static AbstractCommonData acd_services = DataConvertFactory.getInstanceEmpty();
    private static AbstractCommonData acd_running_services = DataConvertFactory.getInstanceEmpty();
    private static volatile Boolean flag = true;
    /**
     * Counter appended to the millisecond time so that keys made in the same millisecond differ:
     * time T with tag 5 gives T followed by "5", the next call gives T followed by "6".
     */
    private static int tag = 0;

    //创建服务分组key
    private static String createServiceKey(){
        // The tag wraps at 10000, so it cycles through 1 to 10000.
        if(tag==10000){
            tag = 0;
        }
        tag++;
        String key = String.valueOf(new Date().getTime()) + tag;
        return key;
    }

    public static boolean getServiceState(){
        return flag;
    }

    /**
     * Creates a ProgressDialog from the given context, so it must be called with an Activity on a
     * thread with a Looper, normally the UI thread.
     */
    public static String addService(AbstractCommonData acd,Context activity){
        String key = createServiceKey();
        if(acd == null){
            acd = DataConvertFactory.getInstanceEmpty();
        }
        // The lowercased activity class name travels with the request and is copied onto the
        // reply.
        acd.putStringValue("activity",activity.getClass().getName().toLowerCase());
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage("加载中...");
        if(SystemUtil.isShowDialog){
            pd.show();
        }
        acd.putObjectValue("dialog",pd);
        synchronized(acd_services){
            acd_services.putDataValue(key,acd);
        }
        return key;
    }

    public static boolean isServiceRunning(String key){
        boolean flag = false;
        synchronized(acd_running_services){
            if(acd_running_services.getDataValue(key)!=null){
                flag = true;
            }
        }
        return flag;
    }

    public static AbstractCommonData getService(){
        AbstractCommonData acd = null;
        String key = null;
        synchronized(acd_services){
            if(acd_services.size()>0){
                // The entry taken is the first one in the map's entrySet iteration order.
                Iterator<Map.Entry<String, CommonDataElement>> entry = acd_services.entrySet().iterator();
                Map.Entry<String, CommonDataElement> e = null;
                if(entry.hasNext()){
                    e = entry.next();
                }else{
                    return acd;
                }
                key = e.getKey();
                acd = acd_services.getDataValue(key);
                // The key is stamped on the request so the reply carries it back to
                // removeRunningService.
                acd.putStringValue("service_thread_key",key);
                acd_services.remove(key);
            }
        }
        // A separate lock, so between the two blocks the entry is in neither map.
        synchronized(acd_running_services){
            if(acd != null && key != null){
                acd_running_services.putDataValue(key, acd);
            }
        }
        return acd;
    }

    public static void removeRunningService(String key){
        synchronized(acd_running_services){
            acd_running_services.remove(key);
        }
    }

    public static int getServiceCount(){
        return acd_services.size();
    }

    //后台服务挂起
    public static void stopService(){
        synchronized(ServiceController.class){
            flag = false;
        }
    }

    //重启后台线程
    public static void restartService(){
        // Restart just sets the flag false then true; requests already running are not touched.
        stopService();
        startService();
    }

    //开启后台服务
    public static void startService(){
        synchronized(ServiceController.class){
            flag = true;
        }
    }
}
