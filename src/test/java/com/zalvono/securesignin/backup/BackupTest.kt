package com.zalvono.securesignin.backup

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.gson.Gson
import com.zalvono.securesignin.App
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.settings.BackupSettingsViewModel
import com.zalvono.stubs.drive.DriveServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Cloud backup against the drive stand-in: the merge rules, the metadata checks and the 5 MiB limit
 * (the jobs themselves run from the app's start in jobs/BackupStartTest).
 */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    companion object {
        /** One server for the run (BackupStartTest's too): the HTTPS clients keep the trust they were built with. */
        internal val server: DriveServer by lazy {
            DriveServer().start().also {
                System.setProperty("javax.net.ssl.trustStore", it.writeTrustStore().path)
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            }
        }
        internal const val USER = "alice"
        private const val NOON = "2024-05-01T12:00:00.000000Z"

        internal fun remoteBackup(): BackupData =
            Gson().fromJson(SodiumHelper.decrypt(server.backups.getValue(USER).data, server.keys.getValue(USER)), BackupData::class.java)

        /** Another device's backup, written through the stand-in with this account's key. */
        internal fun writeRemote(data: BackupData, formatVersion: Int = 3, uuid: String = "other-device",
                                 backupId: String? = BackupSettingUtil.getBackupId()) {
            val meta = BackupApi.MetaData(uuid, "other", formatVersion, data.toDataHash(), backupId)
            val old = server.backups[USER]
            server.backups[USER] = DriveServer.Backup(SodiumHelper.jsonBase64UrlEncode(meta),
                SodiumHelper.encrypt(HashUtil.toJson(data), server.keys.getValue(USER)), old?.createdAt ?: NOON, old?.updatedAt ?: NOON)
        }
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // App itself is not started here; its applicationContext is the test application.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(App(), context)
        AppTrueTime.initialize(context)
        server.backups.clear()
        server.keys.clear()
        // The repositories are objects that outlive a test: start each one empty.
        for (repository in listOf(OtpRepository, AuthRepository)) {
            repository.saveData(context, emptyList())
            repository.setSortedTime(context, 0L)
            repository.clearDeleteQueue(context)
        }
        BackupSettingRepository().clearData(context)
        BackupSettingUtil.setBackupEnable(false)
        BackupSettingUtil.setBackupDataHashCache(null)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** What the browser and AppAuth's redirect receiver hand back after signing in at the stand-in. */
    private fun signInResult(): Intent {
        var configuration: AuthorizationServiceConfiguration? = null
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse("${server.issuer}/.well-known/openid-configuration")) { c, _ ->
            configuration = c
        }
        waitFor { configuration != null }
        val request = AuthorizationRequest.Builder(configuration!!, server.clientId, "code",
            Uri.parse("synology-securesignin-cn://account/login")).setScope("openid userinfo offline_access key storage").build()
        val connection = URL(request.toUri().toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        return AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent()
    }

    /** B1's path: sign in, exchange the code, turn on and upload. */
    private fun turnOn(): BackupSettingsViewModel {
        val viewModel = BackupSettingsViewModel(RuntimeEnvironment.getApplication())
        viewModel.processIntentForBackup(signInResult())
        waitFor { viewModel.isBackupFinished.value == true || viewModel.isProcessing.value == false && viewModel.isSyncing.value == false }
        assertEquals(true, viewModel.isBackupFinished.value)
        return viewModel
    }

    private fun otp(label: String, modifiedTime: Long = 1000L) =
        OtpData(label, label, "", "JBSWY3DPEHPK3PXP", modifiedTime = modifiedTime, avatarModifiedTime = 1000L)

    private fun labels() = OtpRepository.dataOrThrow.map { it.label }

    @Test
    fun theOrderOfTheSideSortedLaterLeads() {
        OtpRepository.saveData(context, listOf(otp("a@example"), otp("b@example")))
        OtpRepository.setSortedTime(context, 2000L)
        val manager = AppBackupManager(context)

        manager.mergeOtpAndAuth(BackupData.build(listOf(otp("b@example"), otp("a@example")), 1000L, DeletedDataList(),
            emptyList(), 0L, DeletedDataList()))
        assertEquals(listOf("a@example", "b@example"), labels())

        manager.mergeOtpAndAuth(BackupData.build(listOf(otp("b@example"), otp("a@example")), 3000L, DeletedDataList(),
            emptyList(), 0L, DeletedDataList()))
        assertEquals(listOf("b@example", "a@example"), labels())
    }

    @Test
    fun aDeleteEntryRemovesOnlyItemsOlderThanItself() {
        val older = otp("old@example", modifiedTime = 1000L)
        val newer = otp("new@example", modifiedTime = 5000L)
        OtpRepository.saveData(context, listOf(older, newer))
        OtpRepository.setSortedTime(context, 2000L)
        val deletions = DeletedDataList().apply {
            add(DeletedDataList.DeletedData(older.id!!, 3000L))
            add(DeletedDataList.DeletedData(newer.id!!, 3000L))
        }

        AppBackupManager(context).mergeOtpAndAuth(BackupData.build(emptyList(), 1000L, deletions,
            emptyList(), 0L, DeletedDataList()))

        assertEquals(listOf("new@example"), labels())
    }

    @Test
    fun entriesWithTheSameAddressAndAccountBecomeOne() {
        fun auth(hwId: String) = AuthModel("https://nas.example.test", "nas.example.test", "alice", "nas", "", "", "",
            hwId = hwId, modifiedTime = 1000L, createdTime = 1000L, updatedTime = 1000L, avatarModifiedTime = 1000L)
        AuthRepository.saveData(context, listOf(auth("hw-1")))

        AppBackupManager(context).mergeOtpAndAuth(BackupData.build(emptyList(), 0L, DeletedDataList(),
            listOf(auth("hw-2")), 1000L, DeletedDataList()))

        assertEquals(1, AuthRepository.dataOrThrow.size)
    }

    @Test
    fun remoteMetadataStopsTheSync() {
        OtpRepository.saveData(context, listOf(otp("a@example")))
        turnOn()
        val data = remoteBackup()
        val cases = listOf(
            { writeRemote(data, formatVersion = 4) } to BackupFormatNotSupportException::class.java,
            { writeRemote(data, formatVersion = 1) } to BackupFormatChangeException::class.java,
            { writeRemote(data, backupId = "0000ffff") } to BackupIsDeletedException::class.java,
        )
        for ((write, expected) in cases) {
            write()
            try {
                runBlocking { AppBackupManager(context).syncData() }
                fail("no ${expected.simpleName}")
            } catch (e: BackupException) {
                assertEquals(expected, e.javaClass)
            }
        }
    }

    @Test
    fun overFiveMebibytesTheAvatarsComeFromTheRemoteCopy() {
        val entry = otp("a@example")
        OtpRepository.saveData(context, listOf(entry))
        turnOn()
        entry.avatarFileName = "big.png"
        File(context.filesDir, "otp").mkdirs()
        File(File(context.filesDir, "otp"), "big.png").writeBytes(ByteArray(4 * 1024 * 1024) { it.toByte() })
        OtpRepository.saveData(context, listOf(entry))
        BackupSettingUtil.setBackupDataHashCache(null)

        runBlocking { AppBackupManager(context).syncData() }

        val uploaded = HashUtil.toJson(remoteBackup())
        assertTrue(uploaded.toByteArray().size < 5 * 1024 * 1024)
        assertFalse(uploaded.contains("\"avatar\""))
    }
}
