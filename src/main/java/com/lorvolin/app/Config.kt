/*
 * Holds app settings as properties with fixed defaults; each is a val or has a private setter and
 * the class has no methods, so other code can only read them.
 */
package com.lorvolin.app

class Config {
    val url: String = ""
    val demo_url: String = ""
    val user_agent: String = ""
    var cacheMode: Int? = null
        private set
    var error: Boolean = false
        private set
    val clear_cache: Boolean = true
    val default_cookies: String = ""
    var allow_cookies: Boolean = false
        private set
    var version: Int? = null
        private set
    var update_config: UpdateConfig? = null
        private set
    var logs: Boolean = false
        private set
}
