/*
 * Runs tasks on a shared pool of five threads. The ThreadCall form runs run on the pool, then
 * posts callBack through the shared Handler, while the CallBack form only runs the task.
 */
package com.evdevel.beeboxcourier.utils;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    /**
     * 线程池
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Created without a Looper argument, so it is bound to the thread that first loads this class.
     * That thread must have a Looper, or the constructor throws.
     */
    public static Handler handler = new Handler();

    public static void thread(final ThreadCall call){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                call.run();
                // callBack is posted only after run returns normally. If run throws, the exception
                // stays in the Future that submit returns, which is not kept, and callBack never
                // runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        call.callBack();
                    }
                });
            }
        });
    }

    public static void thread(final CallBack callback){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        });
    }

    public interface ThreadCall{
        void run();
        void callBack();
    }

    public interface CallBack{
        void run();
    }
}
