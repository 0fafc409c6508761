/*
 * Runs the Intent from each start request through the subclass's onHandleIntent on one background
 * thread, one at a time and in arrival order. onCreate starts a HandlerThread and binds a
 * ServiceHandler to its Looper. onStartCommand passes each request to onStart, which wraps the
 * Intent and start id in a Message for that handler. After each Intent is handled, the handler
 * stops the service for that start id, and onDestroy quits the Looper.
 */
package com.pelvivio.aps.runner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class ExtendedIntentService extends Service {
  public ExtendedIntentService(String name) {
    this.workerName = name;
  }

  private volatile Looper looper;
  private volatile ServiceHandler handler;
  private String workerName;

  private static volatile boolean running = false;

  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      onHandleIntent((Intent) message.obj);
      // stopSelf with a start id stops the service only if no newer start request has arrived, so
      // queued intents still run.
      stopSelf(message.arg1);
    }
  }

  /**
   * Runs on the worker thread, so it may block, and the next queued Intent waits until it returns.
   */
  protected abstract void onHandleIntent(Intent intent);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    running = true;
    // Intents are handled one at a time on a dedicated worker thread
    HandlerThread thread = new HandlerThread("ExtendedIntentService[" + workerName + "]");
    thread.start();
    looper = thread.getLooper();
    handler = new ServiceHandler(looper);
  }

  @Override
  public void onDestroy() {
    looper.quit();
    running = false;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    Message msg = handler.obtainMessage();
    msg.arg1 = startId;
    msg.obj = intent;
    handler.sendMessage(msg);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    onStart(intent, startId);
    // If the process is killed, the system does not restart the service to redeliver intents.
    return START_NOT_STICKY;
  }
}
