// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views hold no React children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
