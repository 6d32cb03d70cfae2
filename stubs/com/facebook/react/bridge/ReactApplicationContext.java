// Stand-in for React Native's host (com.facebook.react): see NativeModule.
package com.facebook.react.bridge;

import android.content.Context;

/** The React context over the application. */
public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
