/*
 * Keeps the first Application instance and its application context in static fields, so
 * getMyContext returns that context from any instance of this class, even one made with new.
 */
package com.prinevia.toy.aCall.infra.repository;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.prinevia.toy.aCall.domain.repository.MyApplication;

public class MyApplicationImpl extends Application implements MyApplication {
  private final String TAG="MyApplication";
  private static MyApplicationImpl instance;
  private static Context applicationContext;

  public MyApplicationImpl() {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (instance == null) {
      instance = this;
      applicationContext = getApplicationContext();
      Log.d(TAG,  "onCreate is kicked.");
    } else {
      Log.d(TAG,  "onCreate is skipped.");
    }
  }

  /**
   * Sets the instance and starts Firebase with the given context, but leaves the stored context
   * unset; if this runs before onCreate, onCreate is skipped and getMyContext returns null.
   */
  public void setContextForAutoBackupWorkAround(Context context){
    if (instance == null) {
      instance = this;
      FirebaseApp.initializeApp(context);
      Log.d(TAG,  "workaround for auto backup is kicked.");
    } else {
      Log.d(TAG,  "workaround is skipped.");
    }
  }

  @Override
  public Context getMyContext() {
    return applicationContext;
  }
}
