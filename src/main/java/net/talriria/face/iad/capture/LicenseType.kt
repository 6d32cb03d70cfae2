package net.talriria.face.iad.capture

/**
 * Kinds of licence [License.setLicense] accepts.
 */
enum class LicenseType { Key, File }
