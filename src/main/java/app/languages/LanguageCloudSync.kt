package app.languages

import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The cloud side of the release-language sync (the DI hands it under the name languages.LanguageSource):
 * verified languages of releases, one Firestore document a release hash in `release_languages`
 * (field `languages`, a list of codes).
 */
open class LanguageCloudSync {

    /** The languages of each of [hashes] that the cloud knows; hashes it lacks are left out. */
    open suspend fun fetchLanguages(hashes: List<String>): Map<String, List<String>> = withContext(Dispatchers.IO) {
        val collection = FirebaseFirestore.getInstance().collection("release_languages")
        hashes.mapNotNull { hash ->
            val doc = Tasks.await(collection.document(hash).get())
            val langs = (doc.get("languages") as? List<*>)?.mapNotNull { it as? String }
            if (doc.exists() && langs != null) hash to langs else null
        }.toMap()
    }
}
