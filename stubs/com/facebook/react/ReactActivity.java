// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule. The activity
// that hosts the JS screens; with no JS runtime here it is a plain Activity that, as React
// Native's does, hands its activity results to the React context it was resumed on.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import com.facebook.react.bridge.ReactContext;

public class ReactActivity extends Activity {
  private ReactContext reactContext;

  /** Called by the React context when the host resumes this activity on it. */
  public void setReactContext(ReactContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (reactContext != null) reactContext.onActivityResult(this, requestCode, resultCode, data);
  }
}
