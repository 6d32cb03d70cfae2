// Stand-in for the MoEngage core SDK's storage (not served by any registry here): an instance's
// own preferences.
package com.moengage.core.internal.storage

import android.content.SharedPreferences

class DataAccessor(val preference: SharedPreferences)
