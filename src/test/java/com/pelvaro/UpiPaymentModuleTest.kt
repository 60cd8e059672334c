package com.pelvaro

import android.app.Activity
import android.content.*
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.*
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpiPaymentModuleTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val emitter = mock(RCTDeviceEventEmitter::class.java)
    private val context = object : ReactApplicationContext(activity) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = emitter as T
    }
    private val arguments = mockStatic(Arguments::class.java)
    private val promise = mock(Promise::class.java)
    private lateinit var module: UpiPaymentModule

    @Before
    fun setUp() {
        arguments.`when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
        arguments.`when`<WritableArray> { Arguments.createArray() }.thenAnswer { JavaOnlyArray() }
        install("com.upi.alpha", "Alpha Pay")
        install("com.upi.beta", "Beta Pay")
        context.onHostResume(activity)
        module = UpiPaymentPackage().createNativeModules(context).single() as UpiPaymentModule
    }

    @After
    fun tearDown() = arguments.close()

    private fun install(packageName: String, label: String) {
        val packages = shadowOf(activity.packageManager)
        packages.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        packages.setApplicationIcon(packageName, ColorDrawable())
        val component = ComponentName(packageName, "$packageName.PayActivity")
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi") })
    }

    private fun sheet(): BottomSheetDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun initWithParamsShowsUnblockedAppsAndChoosingOneStartsIt() {
        val params = JavaOnlyMap.of("receiverUpi", "shop@upi", "pn", "Shop", "note", "Order 7", "txnRef", "T7", "amount", 12.5, "currency", "INR")
        module.initWithParams(params, JavaOnlyMap.of("blockedApps", JavaOnlyArray.of("com.upi.beta"), "cancelable", false), promise)
        val sheet = sheet()
        assertFalse(shadowOf(sheet).isCancelable)
        val list = sheet.findViewById<RecyclerView>(R.id.rvPaymentModesList)!!
        assertEquals(1, list.adapter!!.itemCount)
        val item = list.getChildAt(0)
        assertEquals("Alpha Pay", item.findViewById<TextView>(R.id.tvName)!!.text.toString())

        item.performClick()
        val uri = "upi://pay?pa=shop%40upi&mc=&pn=Shop&tn=Order%207&tr=T7&am=12.5&cu=INR"
        verify(emitter).emit("UpiAppSelected", JavaOnlyMap.of("packageName", "com.upi.alpha", "paymentUri", uri))
        assertFalse(sheet.isShowing)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.upi.alpha", started.intent.`package`)
        assertEquals(1001, started.requestCode)
    }

    @Test
    fun payWithUriRejectsUriWithoutPayElseShowsTheSheet() {
        module.payWithUri("upi://collect?pa=shop@upi", null, promise)
        verify(promise).reject("401", "Invalid payment uri upi://collect?pa=shop@upi")
        module.payWithUri("upi://pay?pa=shop@upi", JavaOnlyMap.of("blockedApps", JavaOnlyArray.of("com.upi.alpha", "com.upi.beta")), promise)
        val sheet = sheet()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvNoAppAvailable)!!.visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.rvPaymentModesList)!!.visibility)
        sheet.cancel()
        sheet()
        verify(promise).reject("Canceled", "User canceled ")
    }

    @Test
    fun paymentResultSettlesThePromise() {
        module.payWithUri("upi://pay?pa=shop@upi", null, promise)
        context.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null)
        verify(promise).reject("Canceled", "User canceled ")

        val paid = mock(Promise::class.java)
        module.payWithUri("upi://pay?pa=shop@upi", null, paid)
        context.onActivityResult(activity, 1001, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
        verify(paid).resolve("Status=SUCCESS")
    }

    @Test
    fun isAppInstalledChecksThePackage() {
        module.isAppInstalled("com.upi.alpha", promise)
        verify(promise).resolve(true)
        module.isAppInstalled("", promise)
        verify(promise).reject("404", "No App installed")
        module.isAppInstalled("com.upi.unknown", promise)
        verify(promise).reject("Not installed", "app not found")
    }

    @Test
    fun fetchUpiAppsListsUnblockedAppsAndNeedsAnActivity() {
        module.fetchUpiApps(JavaOnlyMap.of("blockedApps", JavaOnlyArray.of("com.upi.alpha")), promise)
        verify(promise).resolve(JavaOnlyArray.of(JavaOnlyMap.of("packageName", "com.upi.beta", "appName", "Beta Pay")))

        val noActivity = UpiPaymentPackage().createNativeModules(ReactApplicationContext(activity)).single() as UpiPaymentModule
        noActivity.fetchUpiApps(null, promise)
        verify(promise).reject("Activity Instance error", "Activity is null")
    }
}
