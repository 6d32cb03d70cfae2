/*
 * Holds the scheme for outgoing payment links, defaulting to "mox" unless initialized.
 */
package com.pribedor.hkiclapptoapp

object HkIclAppToAppConfig {
  var appScheme: String = "mox"
    private set

  fun initialize(appScheme: String) {
    this.appScheme = appScheme
  }
}
