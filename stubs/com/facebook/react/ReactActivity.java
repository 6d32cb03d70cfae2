// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule. The activity
// that hosts the JS screens; with no JS runtime here it is a plain Activity.
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
}
