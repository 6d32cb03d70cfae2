/*
 * Names the action and extra key shared by broadcaster and receiver.
 */
package com.pribedor.hkiclapptoapp

object HkIclAppToAppConstants {
  const val HKICL_PAYMENT_DONE = "HKICL_PAYMENT_DONE"
  const val IS_SUCCESS = "isSuccess"
}
