// Stand-in for the MoEngage core SDK (not served by any registry here): thrown instead of a
// request when the server has disabled the account.
package com.moengage.core.internal.exception

class NetworkRequestDisabledException(message: String) : Exception(message)
