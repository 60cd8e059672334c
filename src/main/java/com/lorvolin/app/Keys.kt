/*
 * Shared constants: a request code, Firebase collection, document and topic names, and the update
 * APK file name.
 */
package com.lorvolin.app

// ids
const val ACTIVITY_RESULT_REQUEST_CODE: Int = 1001

// Firebase
const val COLLECTION_LORVOLIN: String = "lorvolin"
const val DOCUMENT_CONFIG: String = "config"
const val TOPIC_LORVOLIN = "lorvolin"
const val APP_FILE_NAME = "lorvolin.apk"
