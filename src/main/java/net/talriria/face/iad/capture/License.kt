package net.talriria.face.iad.capture

object License {
    /**
     * Accepts the license and its type; no validation is performed here.
     */
    fun setLicense(license: String, licenseType: LicenseType) {
    }
}
