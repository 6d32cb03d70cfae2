// Stand-in for Lingver (com.yariksoffice.lingver), the app-locale library, which no registry here
// serves. Only the members the app calls: init (MainApplication), getInstance and setLocale
// (DragonSharedLibraryModule). It changes the default locale and the resources' configuration,
// keeps the choice across starts, and applies it to each activity as it is created.
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import java.util.Locale;

public final class Lingver {
  private static Lingver instance;
  private final Application application;
  private final SharedPreferences preferences;

  private Lingver(Application application) {
    this.application = application;
    this.preferences = application.getSharedPreferences("lingver", Context.MODE_PRIVATE);
  }

  /** Set up once by the Application: applies the locale chosen before, if any. */
  public static Lingver init(Application application) {
    instance = new Lingver(application);
    String tag = instance.preferences.getString("locale", null);
    if (tag != null) instance.setLocale(application, Locale.forLanguageTag(tag));
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override public void onActivityCreated(Activity activity, Bundle state) {
        update(activity.getResources(), Locale.getDefault());
      }
      @Override public void onActivityStarted(Activity activity) {}
      @Override public void onActivityResumed(Activity activity) {}
      @Override public void onActivityPaused(Activity activity) {}
      @Override public void onActivityStopped(Activity activity) {}
      @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
      @Override public void onActivityDestroyed(Activity activity) {}
    });
    return instance;
  }

  public static Lingver getInstance() {
    if (instance == null) throw new IllegalStateException("Lingver.init was not called");
    return instance;
  }

  /** Makes {@code locale} the app's locale, now and at the next start. */
  public void setLocale(Context context, Locale locale) {
    preferences.edit().putString("locale", locale.toLanguageTag()).apply();
    Locale.setDefault(locale);
    update(application.getResources(), locale);
    update(context.getResources(), locale);
  }

  private static void update(Resources resources, Locale locale) {
    Configuration configuration = new Configuration(resources.getConfiguration());
    configuration.setLocale(locale);
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }
}
