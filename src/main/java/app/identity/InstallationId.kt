package app.identity

/**
 * A Firebase Installations ID, which identifies a Firebase installation, paired with an
 * auth token.
 */
class InstallationId(
    /**
     * A Firebase Installations ID.
     */
    val fid: String?,
    /**
     * An auth token corresponding to an FID.
     */
    val authToken: String?
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is InstallationId) return false

        // A null field equals only another null; a null and a non-null value never match.
        if (if (fid != null) fid != o.fid else o.fid != null) return false
        if (if (authToken != null) authToken != o.authToken else o.authToken != null) return false

        return true
    }

    /**
     * Null fields hash as 0, so instances that are equal under equals also hash alike.
     */
    override fun hashCode(): Int {
        var result = if (fid != null) fid.hashCode() else 0
        result = 31 * result + if (authToken != null) authToken.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "FirebaseInstallationId(fid=" + fid + ", authToken=" + authToken + ")"
    }
}
