/*
 * Runs a background loop that, every 500 ms while the service lives and ServiceController's flag
 * is on, takes one queued request and hands it to its own worker thread. The worker pulls the
 * callback, dialog and routing keys out of the request, sends the rest through
 * SystemUtil.sendData, builds an error reply if nothing comes back, puts those entries back on the
 * reply and posts it to the handler. The handler runs on the thread that built the service (the
 * main thread), closes the dialog, calls the request's doSuccess or doError, toasts a failure
 * message and clears the key from the running set. Requests only run after
 * ServiceController.addService queues them and this service has been started.
 */
package com.bravinex.android.libs.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravinex.android.libs.util.SystemUtil;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

/**
 * 后台服务类
 * 1:该服务的正常运作前提必须初始化ServiceController类（控制所有的线程）
 * 2:通过ServiceController类来完成服务的开启/挂起/停止
 */
public class BaseService extends Service{
    /**
     * Set by onDestroy on the main thread and read by the loop thread, so it is volatile; once
     * set, the loop exits after its current sleep.
     */
    private volatile boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients must start the service rather than bind to it.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    public void onCreate() {
        Log.i("123123","service created.");
        // Each onCreate starts one control loop, which dispatches requests that ServiceController
        // has queued.
        Thread thread = new Thread(new ControlThread());
        thread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }


    //数据控制线程
    private class ControlThread implements Runnable{
        @Override
        public void run() {
            while(!destroyed){                                                                        //线程一直运行，直到服务销毁
                // The count check keeps getService from being called on an empty queue, and a
                // false flag pauses dispatch while addService keeps queueing.
                if(ServiceController.getServiceCount()>0 && ServiceController.getServiceState()){     //判断是否需要启动服务
                    try{
                        // getService moves the entry into the running set and stamps its
                        // service_thread_key, so at most one request starts per tick: three queued
                        // requests start over about 1.5 s.
                        AbstractCommonData acd = ServiceController.getService();                      //获取需要执行的服务任务
                        Log.i("123123",acd.getStringValue("url"));
                        ServiceThread thread = new ServiceThread(acd);                                //开启服务线程
                        Thread runthread = new Thread(thread);
                        // Each request gets its own thread, so several can be in flight and
                        // replies arrive in completion order, not queue order.
                        runthread.start();
                    }catch(Exception e){
                    }
                }
                try {
                    Thread.sleep(500);
                    System.gc();                                                                      //进行垃圾回收
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop continues because only destroyed ends
                    // it.
                    Log.e("123123",e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    //服务开启后执行耗时操作的线程
    private class ServiceThread implements Runnable{
        private AbstractCommonData acd = null;

        public ServiceThread(AbstractCommonData acd){
            this.acd = acd;
        }

        /**
         * 执行网络数据交互请求数据
         */
        private AbstractCommonData getBackCommonData(AbstractCommonData sendData){
            // Stays empty unless sendData throws, so a null reply without an exception carries an
            // empty message and the handler skips the first toast branch.
            String errorMsg = "";
            /*移除特定key值*/
            IServiceLogic isl = (IServiceLogic) sendData.getObjectValue("iservice");                  //获取每个请求界面，在其界面下需要执行的接口
            String activity = sendData.getStringValue("activity");                                    //请求界面名称的key
            String servicekey = sendData.getStringValue("service_thread_key");                        //执行每个请求线程的key
            ProgressDialog pd = (ProgressDialog) sendData.getObjectValue("dialog");                   //进度条
            // The request's own handler entry is dropped and not restored; the reply carries this
            // service's handler instead.
            sendData.remove("handler");
            sendData.remove("iservice");
            sendData.remove("activity");
            sendData.remove("dialog");
            sendData.remove("service_thread_key");
            sendData.remove("dialog");

            /*获取服务器反馈数据*/
            AbstractCommonData backData = null;
            try {
                backData = (AbstractCommonData) SystemUtil.sendData(sendData);
                Log.i("123123","do post");

            } catch (Exception e) {
                SystemUtil.printException(e, "e");
                errorMsg ="网络异常，请稍后再试";
                Log.d("123123","error");
            }
            // A failed or empty call still yields a reply, so the handler can close the dialog and
            // route the request to doError like any server reply.
            if(backData == null){
                backData =  DataConvertFactory.getInstance();
                backData.getDataValue("head").putStringValue("response_code","110110");
                backData.putStringValue("message",errorMsg);
            }
            //将请求线程处理信息返回
            backData.putObjectValue("handler",handler);
            backData.putObjectValue("iservice",isl);                                                  //执行服务接口
            backData.putStringValue("activity",activity);                                                          //请求界面
            backData.putObjectValue("dialog",pd);                                                     //关闭界面对应的进度条
            backData.putStringValue("service_thread_key",servicekey);                                                      //请求线程的key
            backData.putObjectValue("dialog",pd);
            return backData;
        }

        @Override
        public void run() {
            AbstractCommonData backData = getBackCommonData(acd);
            if(backData!=null){
                // sendMessage queues the reply on the main thread, where the callbacks, dialog and
                // toasts are handled.
                Message msg = handler.obtainMessage();
                msg.obj = backData;
                handler.sendMessage(msg);
            }else{
                Log.d(SystemUtil.LOG_MSG,"no back data");
            }
        }
    }


    public static final int SHOW_LOADING = 90001;
    public static final int HIDE_LOADING = 90002;
    //后台服务执行后返回请求数据，判断系统错误
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            AbstractCommonData acd = (AbstractCommonData) msg.obj;
            if(acd != null){
                String serviceKey = acd.getStringValue("service_thread_key");

                IServiceLogic isl = (IServiceLogic) acd.getObjectValue("iservice");
                /*退出后台提示框*/
                ProgressDialog pd = (ProgressDialog) acd.getObjectValue("dialog");
                // The dialog is cancelled only under the same isShowDialog switch that made
                // addService show it.
                if(SystemUtil.isShowDialog){
                    pd.cancel();
                }

                //后台请求数据成功
                if(SystemUtil.successCode.equals(acd.getStringValue(SystemUtil.successKey))){                                                    //返回成功
                    if(isl!=null){
                        // handler and iservice are removed around the callback so it sees only
                        // reply data, then put back so acd still carries them afterwards.
                        Handler handler = (Handler) acd.getObjectValue("handler");
                        acd.remove("handler");
                        acd.remove("iservice");
                        try{
                            isl.doSuccess(acd);                          //将获取的数据绑定在需要执行的接口数据中（后面的操作需要这些数据）
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        acd.putObjectValue("iservice", isl);
                        acd.putObjectValue("handler",handler);
                    }
                }else{
                    //后台请求失败
                    if(isl!=null){
                        Handler handler = (Handler) acd.getObjectValue("handler");
                        acd.remove("handler");
                        acd.remove("iservice");
                        isl.doError(acd);
                        acd.putObjectValue("iservice", isl);
                        acd.putObjectValue("handler",handler);
                    }
                    // Message order: a non-empty message is shown; an empty one falls back to
                    // resultData's data, then to error; a null message shows nothing.
                    if(acd.getStringValue("message") != null){
                        if(!TextUtils.isEmpty(acd.getStringValue("message"))){
                            Toast.makeText(BaseService.this, acd.getStringValue("message"), Toast.LENGTH_LONG).show();
                        }else{
                            if(acd.getDataValue("resultData") != null){
                                if(acd.getDataValue("resultData").getStringValue("data") != null){
                                    if(!TextUtils.isEmpty(acd.getDataValue("resultData").getStringValue("data"))){
                                        Toast.makeText(BaseService.this, acd.getDataValue("resultData").getStringValue("data"), Toast.LENGTH_LONG).show();
                                    }else{
                                        if(!TextUtils.isEmpty(acd.getStringValue("error"))){
                                            Toast.makeText(BaseService.this, acd.getStringValue("error"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //显示该线程任务运行完
                ServiceController.removeRunningService(serviceKey);
            }else{
                Toast.makeText(BaseService.this, "123123", Toast.LENGTH_LONG).show();
            }
        };
    };
}
