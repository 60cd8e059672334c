package com.lorvolin.app

class UpdateConfig {
    val url: String = ""
    val title: String = ""
    val description: String = ""
    var forced: Boolean = false
        private set
    var in_app: Boolean = false
        private set
}
