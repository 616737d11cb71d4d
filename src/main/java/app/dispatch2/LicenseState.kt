package app.dispatch2

/** What the licence gate decided: [ActiveLicense] lets the app run, [LockedLicense] shows activation. */
sealed class LicenseState
