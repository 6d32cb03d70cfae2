// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.uimanager;

import android.view.View;

/** Makes and updates the native views that JS names. */
public abstract class ViewManager<T extends View, C> {
  public abstract String getName();
}
