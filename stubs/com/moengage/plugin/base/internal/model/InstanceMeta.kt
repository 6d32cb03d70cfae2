// Stand-in for the MoEngage plug-in base (not served by any registry here): which SDK instance a
// call from JS is for.
package com.moengage.plugin.base.internal.model

class InstanceMeta(val appId: String)
