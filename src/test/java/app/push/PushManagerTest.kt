/*
 * Robolectric tests that drive PushManager's shared instance through init with a faked phone brand
 * and faked installed packages, then check which channel kind it records and which kinds reach the
 * listener. The listener adds each reported kind to a synchronized list, or null when the id is
 * empty, so an empty id makes the assertions fail. PushManager keeps its instance, listener and
 * push type in shared state, so reset clears all three before each test. waitFor polls for up to
 * five seconds for callbacks that may arrive later.
 */
package app.push

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.push.PushChannel.Kind
import cn.jpush.android.api.JPushInterface
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.aaid.HmsInstanceId
import com.vivo.push.PushClient
import java.util.Collections
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Synchronized so that a callback on another thread and the test thread's reads do not race.
     */
    private val kinds = Collections.synchronizedList(mutableListOf<Kind?>())
    private val listener = object : PushListener {
        override fun onSuccessRegId(kind: Kind, regId: String) {
            // An empty id is stored as null, so assertRegistered's comparison with listOf(kind)
            // fails for it.
            kinds += kind.takeIf { regId.isNotEmpty() }
        }
    }

    @Before
    fun reset() {
        PushManager.setInstance(null)
        PushManager.setListener(null)
        // Clearing the type keeps one test's kind from carrying into the next;
        // xiaomiWithoutKeyKeepsPreviousType sets JPush itself.
        PushManager.setPushType(null)
    }

    /**
     * After this, getPackageInfo succeeds for the package, which is what the HMS, vivo and OPPO
     * stubs check.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /**
     * Changes the metadata kept for the app itself, so later reads with GET_META_DATA no longer
     * find the key.
     */
    private fun removeMeta(key: String) = shadowOf(app.packageManager)
        .getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.remove(key)

    private fun init(brand: String, debug: Boolean = false) {
        // Set before init; the tests below expect the chosen kind to follow this brand, e.g.
        // "Redmi" gives XiaoMi and "samsung" gives JPush.
        ShadowBuild.setBrand(brand)
        PushManager.getOrCreateInstance()!!.init(app, listener, debug)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
        // Checks again after the loop, so a timeout fails the test rather than passing silently.
        assertTrue(done())
    }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    private fun assertRegistered(kind: Kind) {
        assertEquals(kind, PushManager.getPushType())
        waitFor { kinds.isNotEmpty() }
        // Exactly one entry is expected: a second callback or an empty id would fail this.
        assertEquals(listOf(kind), kinds)
    }

    private fun assertNothingRegistered(pushType: Kind?) {
        assertEquals(pushType, PushManager.getPushType())
        // Nothing is awaited here, so this only shows that no callback has arrived yet.
        assertEquals(listOf<Kind?>(), kinds)
    }

    @Test
    fun holderKeepsOneInstanceUntilCleared() {
        val first = PushManager.getOrCreateInstance()
        assertSame(first, PushManager.getOrCreateInstance())
        PushManager.setInstance(null)
        assertNotSame(first, PushManager.getOrCreateInstance())
    }

    @Test
    fun metaValueDropsCommasAndMissingKeyIsNull() {
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        val pushManager = PushManager.getOrCreateInstance()!!
        assertEquals("2882303761517", pushManager.getMetaValue(info, "MI_APPID"))
        assertNull(pushManager.getMetaValue(info, "NO_SUCH_KEY"))
    }

    @Test
    fun unmatchedBrandStartsJPushWithDebugFlag() {
        init("samsung", debug = true)
        assertEquals(Kind.JPush, PushManager.getPushType())
        assertTrue(JPushInterface.debugMode)
        assertSame(app, JPushInterface.context)
    }

    @Test
    fun huaweiHandsTokenToListener() {
        install(HmsInstanceId.HMS_CORE)
        init("HUAWEI")
        assertRegistered(Kind.HuaWei)
    }

    @Test
    fun honorWithoutHmsCoreLogsFailure() {
        init("honor")
        waitFor { logged("get token failed") }
        // The type is expected to be HuaWei even though the token call failed.
        assertNothingRegistered(Kind.HuaWei)
    }

    @Test
    fun xiaomiRegistersWithBothKeys() {
        init("Redmi")
        assertRegistered(Kind.XiaoMi)
    }

    @Test
    fun xiaomiWithoutKeyKeepsPreviousType() {
        PushManager.setPushType(Kind.JPush)
        removeMeta("MI_APPKEY")
        init("xiaomi")
        assertNothingRegistered(Kind.JPush)
    }

    @Test
    fun vivoHandsRegIdToListener() {
        install(PushClient.PUSH_SERVICE)
        init("vivo")
        assertRegistered(Kind.Vivo)
    }

    @Test
    fun oppoHandsRegisterIdToListener() {
        install(HeytapPushManager.PUSH_SERVICE)
        init("OPPO")
        assertRegistered(Kind.Oppo)
    }

    @Test
    fun vivoAndOppoWithoutPushServiceAreUnsupported() {
        init("vivo")
        // Both brands run in one test without reset; the list stays empty only if neither
        // registers.
        assertTrue(logged("该手机不支持vivo推送"))
        assertNothingRegistered(Kind.Vivo)
        init("OPPO")
        assertTrue(logged("该手机不支持oppo推送"))
        assertNothingRegistered(Kind.Oppo)
    }

    @Test
    fun vivoAndOppoWithoutKeysSetNoType() {
        install(PushClient.PUSH_SERVICE)
        install(HeytapPushManager.PUSH_SERVICE)
        removeMeta("com.vivo.push.api_key")
        removeMeta("OPPO_APPSECRET")
        init("vivo")
        // With the service installed but the key removed, the stub calls back state 101 and no
        // type is expected.
        assertNothingRegistered(null)
        init("OPPO")
        assertNothingRegistered(null)
    }
}
