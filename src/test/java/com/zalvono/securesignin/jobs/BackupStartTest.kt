package com.zalvono.securesignin.jobs

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalvono.securesignin.App
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.backup.BackupData
import com.zalvono.securesignin.backup.BackupJobService
import com.zalvono.securesignin.backup.BackupSettingRepository
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.BackupTest
import com.zalvono.securesignin.backup.HashUtil
import com.zalvono.securesignin.backup.OauthHelper
import com.zalvono.securesignin.backup.BackupTest.Companion.USER
import com.zalvono.securesignin.backup.BackupTest.Companion.remoteBackup
import com.zalvono.securesignin.backup.BackupTest.Companion.writeRemote
import com.zalvono.securesignin.backup.DeletedDataList
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.settings.BackupSettingsActivity
import com.zalvono.securesignin.ui.tutorial.AllEmptyActivity
import com.zalvono.securesignin.ui.settings.SettingsActivity
import com.zalvono.stubs.drive.DriveServer
import com.zalvono.stubs.time.TimeServer
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.time.Instant
import java.util.Base64
import java.util.Date
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs B1-B5 from the app's start, against the drive stand-in: turning backup on from the settings
 * (the sign-in in the browser), the restore at first start, the automatic backup and two-way sync,
 * turning it off and deleting it, and the main screen's status dialogs. TrueTime asks the time server
 * stand-in at each start of the app, whose clock agrees with this machine's unless a test sets it off.
 */
@RunWith(RobolectricTestRunner::class)
class BackupStartTest {
    companion object {
        private lateinit var time: TimeServer

        @JvmStatic
        @BeforeClass
        fun startTimeServer() {
            time = TimeServer().start()
        }

        @JvmStatic
        @AfterClass
        fun stopTimeServer() = time.close()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val drive = BackupTest.server

    @Before
    fun setUp() {
        deliverLostPosts()
        drive.backups.clear()
        drive.keys.clear()
        // The repositories and the backup status are objects that outlive a test.
        for (repository in listOf(OtpRepository, AuthRepository)) {
            repository.saveData(app, emptyList())
            repository.setSortedTime(app, 0L)
        }
        BackupSettingRepository().clearData(app)
        BackupSettingUtil.setBackupEnable(false)
        // As in a new process: no backup dialog acted on yet.
        BackupSettingUtil.setBackupStatusChecked(false)
        installBrowser()
    }

    @After
    fun tearDown() {
        BackupSettingUtil.setBackupEnable(false)
        time.offset = 0L
        // The status is posted to the main thread: delivered now, before the looper is reset for the
        // next test (a post lost there would stop every later post of the same LiveData).
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What an earlier start leaves: the terms agreed and the tutorial seen. */
    private fun pastFirstLaunch() {
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putInt("tos_version", 2).commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_time_launch", false).commit()
    }

    private fun otp(label: String) = OtpData(label, label, "", "JBSWY3DPEHPK3PXP")

    /** Main menu settings, then the cloud backup row. */
    private fun backupSettings(main: MainActivity): ActivityController<BackupSettingsActivity> {
        shadowOf(main).clickMenuItem(R.id.settings)
        val settings = follow(main, SettingsActivity::class.java).get()
        preferences(settings).findPreference<Preference>("cloud_backup")!!.performClick()
        return follow(settings, BackupSettingsActivity::class.java)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen [from] started for [requestCode]; earlier screens' starts are in the same record. */
    private fun startedForResult(from: Activity, requestCode: Int): ShadowActivity.IntentForResult {
        waitFor { shadowOf(from).peekNextStartedActivityForResult()?.requestCode == requestCode ||
            shadowOf(from).nextStartedActivityForResult.let { false } }
        return shadowOf(from).nextStartedActivityForResult
    }

    /**
     * The sign-in [from] asked for: AppAuth's screen opens the page in the browser; the browser
     * signs in at the stand-in and opens the redirect, which reaches the app's receiver; AppAuth's
     * screen then hands its result back to [from].
     */
    private fun signIn(from: Activity) {
        val asked = startedForResult(from, OauthHelper.REQUEST_ACCOUNT_LOGIN)
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, asked.intent).setup()
        val page = shadowOf(management.get()).nextStartedActivity
        assertEquals("org.example.browser", page.`package`)
        management.pause().stop()
        val connection = URL(page.dataString).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val receiver = app.packageManager.resolveActivity(redirect, 0)!!.activityInfo
        assertEquals(RedirectUriReceiverActivity::class.java.name, receiver.name)
        val received = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, redirect).create().get()
        management.newIntent(shadowOf(received).nextStartedActivity).restart().resume()
        assertTrue(management.get().isFinishing)
        shadowOf(from).receiveResult(asked.intent, shadowOf(management.get()).resultCode, shadowOf(management.get()).resultIntent)
    }

    /** B1's path: the switch, its confirmation, the sign-in; returns once the first backup is up. */
    private fun turnOn(screen: AppCompatActivity) {
        preferences(screen).findPreference<SwitchPreference>("is_backup_enable")!!.performClick()
        confirm()
        signIn(screen)
        waitFor { drive.backups[USER] != null && BackupSettingUtil.getBackupStatus() == BackupStatus.NORMAL }
    }

    /** Runs the backup job as the system would once it is due, then drops it as done. */
    private fun runBackupJob() {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        fun pending() = scheduler.allPendingJobs.firstOrNull { it.service.className == BackupJobService::class.java.name }
        waitFor { pending() != null }
        val job = pending()!!
        val service = Robolectric.buildService(BackupJobService::class.java, Intent().setComponent(job.service)).create().get()
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        waitFor { shadowOf(service).isJobFinished }
        scheduler.cancel(job.id)
    }

    /** An otpauth link opened with the app. */
    private fun link(label: String) = Intent(Intent.ACTION_VIEW, Uri.parse("otpauth://totp/$label?secret=JBSWY3DPEHPK3PXP"))

    /** A later start of the app, opening [intent]; the request service stays bound as startMain() bound it. */
    private fun start(intent: Intent): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** A new start of the app's process: App.onCreate again, where TrueTime asks the time server. */
    private fun restart() = (app as App).onCreate()

    private fun remoteLabels() = remoteBackup().toOtpDataList().map { it.label }

    @Test
    fun b1TurnOnFromTheSettingsSignsInAndUploadsTheFirstBackup() {
        pastFirstLaunch()
        OtpRepository.saveData(app, listOf(otp("a@example")))
        val main = startMain()
        val leaving = backupSettings(main)
        preferences(leaving.get()).findPreference<SwitchPreference>("is_backup_enable")!!.performClick()
        confirm()
        signIn(leaving.get())
        // The user leaves the screen while turning on finishes: the main thread's tasks run one at a time
        // until the backup is up, so the screen is gone before the turn-on's result comes back to it.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (drive.backups[USER] == null) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        leaving.get().onBackPressedDispatcher.onBackPressed()
        leaving.pause().stop().destroy()
        assertEquals(listOf("a@example"), remoteBackup().toOtpDataList().map { it.label })

        // Backup stays on: the screen opened again shows it with the account and the backup's dates.
        val screen = backupSettings(main)
        val fragment = preferences(screen.get())
        waitFor { fragment.findPreference<Preference>("account_name")!!.summary == "$USER@${drive.accountHost}" }

        // The dates come in microseconds: back on the screen it shows 10:20, not 10:37.
        val stored = drive.backups.getValue(USER)
        drive.backups[USER] = DriveServer.Backup(stored.metadata, stored.data, "2024-05-01T10:20:30.999999Z", stored.updatedAt)
        screen.pause().resume()
        val shown = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date.from(Instant.parse("2024-05-01T10:20:30Z")))
        waitFor { fragment.findPreference<Preference>("create_at")!!.summary == shown }
        assertEquals(BackupStatus.NORMAL, BackupSettingUtil.getBackupStatus())
        assertTrue(fragment.findPreference<SwitchPreference>("is_backup_enable")!!.isChecked)
    }

    @Test
    fun b2FirstStartRestoresAccountsAndOtpEntriesFromTheAllEmptyScreen() {
        pastFirstLaunch()
        // Another device's backup: an account and an OTP entry.
        drive.keys[USER] = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })
        val account = AuthModel("https://nas.example.test/", "nas.example.test", "bob", "nas", "", "", "",
            hwId = "hw-9", service = AuthService.DSM)
        writeRemote(BackupData.build(listOf(otp("a@example")), 1000L, DeletedDataList(), listOf(account), 1000L, DeletedDataList()))

        val main = startMain()
        val asked = startedForResult(main, AllEmptyActivity.REQUEST_ALL_EMPTY_ADD)
        val empty = Robolectric.buildActivity(AllEmptyActivity::class.java, asked.intent).setup().get()
        empty.findViewById<View>(R.id.btn_restore)!!.performClick()
        signIn(empty)
        waitFor { empty.isFinishing }
        shadowOf(main).receiveResult(asked.intent, shadowOf(empty).resultCode, shadowOf(empty).resultIntent)

        assertEquals(listOf("a@example"), OtpRepository.dataOrThrow.map { it.label })
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == 1
        }
        val row = list.getChildAt(0)
        assertEquals("bob", row.findViewById<TextView>(R.id.account)!!.text.toString())
        assertEquals(app.getString(R.string.auth_status_just_restored), row.findViewById<TextView>(R.id.error)!!.text.toString())
    }

    @Test
    fun b3ChangesMadeInTheAppGoUpAndAnotherDevicesChangesComeDown() {
        pastFirstLaunch()
        OtpRepository.saveData(app, listOf(otp("a@example"), otp("b@example")))
        turnOn(backupSettings(startMain()).get())

        // The next start opens an otpauth link: the entry it adds is backed up by the job it scheduled.
        start(link("c@example"))
        runBackupJob()
        assertEquals(listOf("a@example", "b@example", "c@example"), remoteLabels())

        // Another device deletes a and adds d; the sync of the next start's change merges both ways.
        val remote = remoteBackup()
        val deleted = remote.toOtpDataList()[0]
        writeRemote(BackupData.build(remote.toOtpDataList().drop(1) + otp("d@example"), remote.getOtpSortedTime(),
            remote.toOtpDeleteQueue().apply { add(deleted) }, emptyList(), 0L, DeletedDataList()))
        start(link("e@example"))
        runBackupJob()
        assertEquals(listOf("b@example", "c@example", "e@example", "d@example"), OtpRepository.dataOrThrow.map { it.label })
        assertEquals(listOf("b@example", "c@example", "e@example", "d@example"), remoteLabels())
        assertEquals(listOf(deleted.id), remoteBackup().toOtpDeleteQueue().map { it.id })
    }

    @Test
    fun b4DeleteAndTurnOffFromTheSettingsLeaveNothingOnTheDrive() {
        pastFirstLaunch()
        OtpRepository.saveData(app, listOf(otp("a@example")))
        val screen = backupSettings(startMain()).get()
        val switch = preferences(screen).findPreference<SwitchPreference>("is_backup_enable")!!
        turnOn(screen)
        preferences(screen).findPreference<Preference>("delete_button")!!.performClick()
        confirm()
        waitFor { drive.backups.isEmpty() && drive.keys.isEmpty() && !switch.isChecked }

        turnOn(screen)
        switch.performClick()
        confirm()
        waitFor { drive.backups.isEmpty() && drive.keys.isEmpty() && !switch.isChecked }
        assertEquals(BackupStatus.TURNED_OFF, BackupSettingUtil.getBackupStatus())
        assertNull(app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.firstOrNull { it.service.className == BackupJobService::class.java.name })
    }

    /** The main screen's backup dialog with [message]: its button opens the screen it returns. */
    private fun statusDialogLeadsTo(main: MainActivity, message: Int): Intent {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == app.getString(message) }
        confirm()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun b5BackupStatusesOnTheMainScreenAskTheUserToSetTheClockOrTurnBackupOnAgain() {
        pastFirstLaunch()
        OtpRepository.saveData(app, listOf(otp("a@example")))
        turnOn(backupSettings(startMain()).get())

        // The device's clock is an hour behind the network time the next start of the app gets: the sync of
        // that start's change stops, and the main screen asks for the date settings.
        time.offset = 3_600_000L
        restart()
        var main = start(link("c@example"))
        runBackupJob()
        assertEquals(Settings.ACTION_DATE_SETTINGS, statusDialogLeadsTo(main, R.string.backup_time_drift_desc).action)

        // Clock set right (it agrees with the network time of the next start); meanwhile another device
        // deleted the backup and made a new one with a new key.
        time.offset = 0L
        restart()
        val data = remoteBackup()
        drive.keys[USER] = Base64.getEncoder().encodeToString(ByteArray(32) { 7 })
        writeRemote(data, backupId = HashUtil.evalBackupId(drive.keys[USER]))
        main = start(link("d@example"))
        runBackupJob()
        assertEquals(BackupSettingsActivity::class.java.name, statusDialogLeadsTo(main, R.string.backup_deleted_desc).component!!.className)
        assertEquals(BackupStatus.REMOTE_DELETED, BackupSettingUtil.getBackupStatus())
    }

    @Test
    fun b5AnExpiredSessionSendsTheUserToTheBackupSettings() {
        pastFirstLaunch()
        OtpRepository.saveData(app, listOf(otp("a@example")))
        val screen = backupSettings(startMain()).get()
        turnOn(screen)
        // The screen has read the new backup's dates: the session ends after that call, not during it.
        waitFor { !preferences(screen).findPreference<Preference>("create_at")!!.summary.isNullOrEmpty() }

        // The drive ended the session: the sync of the next start's change gets a 401, and the refresh is refused.
        drive.revoke(USER)
        val main = start(link("c@example"))
        runBackupJob()
        assertEquals(BackupSettingsActivity::class.java.name,
            statusDialogLeadsTo(main, R.string.backup_session_expired_warning_desc).component!!.className)
        assertEquals(BackupStatus.SESSION_EXPIRED, BackupSettingUtil.getBackupStatus())
    }
}
