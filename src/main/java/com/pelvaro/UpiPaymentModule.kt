package com.pelvaro

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.material.bottomsheet.BottomSheetDialog

class UpiPaymentModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context), PaymentModeAdapter.OnItemClick, ActivityEventListener {

    /**
     * Created once and reused by every sheet. Its callback is this module, so row taps arrive in
     * onItemClick.
     */
    private val paymentModeAdapter: PaymentModeAdapter by lazy {
        PaymentModeAdapter(this)
    }

    /**
     * Only the latest pending call is held. Each initWithParams or payWithUri call overwrites it,
     * and the cancel listener, processPayment and onActivityResult all settle whatever is stored
     * at that moment.
     */
    private var promise: Promise? = null
    private var options: ReadableMap? = null
    private var bottomSheet: BottomSheetDialog? = null
    private val MODULE_NAME = "UpiPayment"
    /**
     * Matched in onActivityResult to recognise the result coming back from the payment app.
     */
    private val UPI_PAYMENT_REQUEST_CODE = 1001
    private var paymentUri: Uri? = null

    init {
        // Registering here routes activity results passing through this React context to
        // onActivityResult.
        context.addActivityEventListener(this)
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun initWithParams(params: ReadableMap, options: ReadableMap?, promise: Promise) {
        this.promise = promise
        this.options = options
        // JS keys map to UPI query keys: receiverUpi→pa, merchantCode→mc, pn→pn, note→tn,
        // txnRef→tr, currency→cu. Missing string keys become empty parameters. The amount is read
        // as a double and written with Double.toString, so 150 becomes "150.0".
        paymentUri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", getValueFromReadableMap(params, "receiverUpi"))
            .appendQueryParameter("mc", getValueFromReadableMap(params, "merchantCode"))
            .appendQueryParameter("pn", getValueFromReadableMap(params, "pn"))
            .appendQueryParameter("tn", getValueFromReadableMap(params, "note"))
            .appendQueryParameter("tr", getValueFromReadableMap(params, "txnRef"))
            .appendQueryParameter("am", params.getDouble("amount").toString())
            .appendQueryParameter("cu", getValueFromReadableMap(params, "currency"))
            .build()
        val activity = currentActivity
        // With no current activity, no sheet appears and the stored promise stays pending.
        activity?.runOnUiThread { showPaymentApps() }
    }

    @ReactMethod
    fun payWithUri(uri: String?, options: ReadableMap?, promise: Promise) {

        // The check runs before any field is replaced, so a rejected URI leaves an earlier pending
        // call's state intact.
        if (!isValidUpiUri(uri)) {
            promise.reject("401", "Invalid payment uri $uri")
            return
        }

        this.promise = promise
        this.options = options
        paymentUri = Uri.parse(uri)
        val activity = currentActivity
        activity?.runOnUiThread { showPaymentApps() }
    }

    @ReactMethod
    fun isAppInstalled(packageName: String?, promise: Promise) {
        // A null or empty name rejects with "404". A name that getPackageInfo cannot find rejects
        // with "Not installed". Only a successful lookup resolves true.
        if (packageName.isNullOrEmpty()) {
            promise.reject("404", "No App installed")
            return
        }
        try {
            reactApplicationContext.packageManager.getPackageInfo(packageName, 0)
        } catch (exception: PackageManager.NameNotFoundException) {
            promise.reject("Not installed", "app not found")
            return
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun fetchUpiApps(options: ReadableMap?, promise: Promise) {
        // The stored options decide which apps the blockedApps filter removes here, and they stay
        // in place for later sheets.
        this.options = options
        val activity = reactApplicationContext.currentActivity
        if (activity != null) {
            val upiApps = getUpiApps(activity)
            val appList: WritableArray = Arguments.createArray()
            // Each entry carries only packageName and appName; icons are not sent to JS.
            for (app in upiApps) {
                val map = Arguments.createMap()
                map.putString("packageName", app.packageName)
                map.putString("appName", app.appName)
                appList.pushMap(map)
            }
            promise.resolve(appList)
        } else {
            promise.reject("Activity Instance error", "Activity is null")
        }
    }

    private fun showPaymentApps() {
        val activity = reactApplicationContext.currentActivity
        if (activity != null) {
            val upiApps = getUpiApps(activity)
            // A new dialog is built on every call and replaces the previous reference.
            bottomSheet = BottomSheetDialog(activity)
            bottomSheet!!.setContentView(R.layout.payment_modes)
            // Back press or an outside touch cancels the dialog, which rejects the stored promise
            // with "Canceled".
            bottomSheet!!.setOnCancelListener { promise?.reject("Canceled", "User canceled ") }
            // Each flag is applied only when its key is present; otherwise the dialog's own
            // default stays.
            if (options?.hasKey("cancelable") == true) bottomSheet!!.setCancelable(options!!.getBoolean("cancelable"))
            if (options?.hasKey("cancelOnTouchOutside") == true) bottomSheet!!.setCanceledOnTouchOutside(
                options!!.getBoolean(
                    "cancelOnTouchOutside"
                )
            )
            val rvPaymentModesList =
                bottomSheet!!.findViewById<RecyclerView>(R.id.rvPaymentModesList)
            val tvNoAppAvailable = bottomSheet!!.findViewById<TextView>(R.id.tvNoAppAvailable)
            // The lookups return null if the layout lacks these ids, hence the safe calls.
            rvPaymentModesList?.adapter = paymentModeAdapter
            if (upiApps.isEmpty()) {
                tvNoAppAvailable?.visibility = View.VISIBLE
                rvPaymentModesList?.visibility = View.GONE
            } else {
                tvNoAppAvailable?.visibility = View.GONE
                rvPaymentModesList?.visibility = View.VISIBLE
                paymentModeAdapter.setList(upiApps)
            }
            bottomSheet!!.show()
        }
    }

    // Lists the installed apps that handle upi://pay, skipping the blocked ones
    private fun getUpiApps(activity: Activity): ArrayList<PaymentModeModal> {
        val appList = ArrayList<PaymentModeModal>()
        val upiUri = Uri.Builder().scheme("upi").authority("pay").build()
        // The getter builds a fresh list from options, so it is read once rather than on every
        // loop pass.
        val blockedApps = blackListedApps
        val filter = Intent(Intent.ACTION_VIEW)
        filter.data = upiUri
        // One ResolveInfo comes back per matching activity, so an app with two such activities
        // adds two rows.
        val resolveInfos = activity.packageManager.queryIntentActivities(
            filter,
            0
        )
        for (resolveInfo in resolveInfos) {
            try {
                val activityInfo = resolveInfo.activityInfo
                val drawable = activity.packageManager.getApplicationIcon(activityInfo.packageName)
                val modal = PaymentModeModal()
                modal.icon = drawable
                modal.appName = activity.packageManager.getApplicationLabel(
                    activity.packageManager.getApplicationInfo(
                        activityInfo.packageName,
                        PackageManager.GET_META_DATA
                    )
                ).toString()
                modal.packageName = activityInfo.packageName
                if (!blockedApps.contains(modal.packageName)) appList.add(modal)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return appList
    }

    override fun onItemClick(packageName: String) {
        val event = Arguments.createMap()
        event.putString("packageName", packageName)
        event.putString("paymentUri", paymentUri.toString())
        // The event goes out before the payment starts, so JS learns of the choice even if the
        // launch fails.
        sendEvent("UpiAppSelected", event)
        // dismiss does not fire the cancel listener, so choosing an app does not reject the
        // promise.
        if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
        processPayment(packageName)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        // Checked before the request code, so any canceled result rejects.
        if (resultCode == Activity.RESULT_CANCELED) {
            promise?.reject("Canceled", "User canceled ")
            return
        }
        if (requestCode == UPI_PAYMENT_REQUEST_CODE) {
            // The result is the "response" string extra, or null when the intent or extra is
            // absent. Non-cancel results with other request codes are ignored.
            val response = intent?.getStringExtra("response")
            promise?.resolve(response)
        }
    }

    /**
     * Required by ActivityEventListener; new intents are not used.
     */
    override fun onNewIntent(intent: Intent?) {}

    private fun isValidUpiUri(uri: String?): Boolean {
        return !uri.isNullOrEmpty() && uri.contains("://pay")
    }

    private fun getValueFromReadableMap(readableMap: ReadableMap, key: String): String {
        // An absent key yields "", which initWithParams still appends as an empty parameter.
        return if (readableMap.hasKey(key)) readableMap.getString(key).toString() else ""
    }

    private fun sendEvent(eventName: String, params: WritableMap?) {
        // Goes through RCTDeviceEventEmitter, so JS listens for the event by name.
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    private fun processPayment(packageName: String) {
        if (paymentUri.toString().trim().isEmpty()) {
            promise?.reject("401", "Invalid Payment uri")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = paymentUri
        // Restricting the intent to the chosen package sends the URI straight to that app without
        // a chooser.
        intent.setPackage(packageName)
        try {
            // The launch is started from the React context. Any exception thrown, such as no
            // activity handling the intent in that package, rejects with "404".
            reactApplicationContext.startActivityForResult(
                intent,
                UPI_PAYMENT_REQUEST_CODE,
                null
            )
        } catch (e: Exception) {
            promise?.reject("404", "App not installed")
        }
    }

    // Package names passed in options.blockedApps
    private val blackListedApps: ArrayList<String>
        get() {
            // Rebuilt on each access. It is empty when options are null or have no blockedApps
            // key, and each element is read with getString.
            val appList = ArrayList<String>()
            if (options != null && options!!.hasKey("blockedApps")) {
                val packages = options!!.getArray("blockedApps")
                if (packages != null) {
                    for (i in 0 until packages.size()) {
                        val app = packages.getString(i)
                        appList.add(app)
                    }
                }
            }
            return appList
        }
}
