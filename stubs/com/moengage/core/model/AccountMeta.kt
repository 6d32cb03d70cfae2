// Stand-in for the MoEngage core SDK's models (not served by any registry here): the account an
// inbox belongs to.
package com.moengage.core.model

class AccountMeta(val appId: String)
