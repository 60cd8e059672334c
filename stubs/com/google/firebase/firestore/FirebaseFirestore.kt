// Stand-in for Cloud Firestore, which no registry here serves: only the members the app calls.
// Each document is the JSON file <collection>/<document>.json under the folder named by the system property
// "firestore.dir" (stubs/firestore by default); fields map to classes by name through Gson.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.io.File

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseFirestore()
    }
}

class CollectionReference(private val path: String) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

class DocumentReference(private val path: String) {
    fun get(): Task<DocumentSnapshot> {
        val file = File(System.getProperty("firestore.dir", "stubs/firestore"), "$path.json")
        return Tasks.forResult(DocumentSnapshot(if (file.isFile) file.readText() else null))
    }
}

class DocumentSnapshot(private val json: String?) {
    fun exists() = json != null

    fun <T> toObject(valueType: Class<T>): T? = json?.let { Gson().fromJson(it, valueType) }
}
