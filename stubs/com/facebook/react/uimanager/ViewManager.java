// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import java.util.Map;

/** Makes and updates the native views that JS names. */
public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** Makes a view for JS under the tag {@code reactTag}, which becomes its id. */
  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  public void onDropViewInstance(T view) {
  }

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {
  }

  public void receiveCommand(T root, String commandId, ReadableArray args) {
  }

  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return null;
  }
}
