/*
 * Holds one payment app row: its display label, icon and package name.
 */
package com.pelvaro

import android.graphics.drawable.Drawable

class PaymentModeModal {
    var appName: String = ""
    var icon: Drawable? = null
    var packageName: String = ""
}
