package com.zalvono.sylibx.passcode.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.passcode.R
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

/**
 * The number pad. MODE_UNLOCK is the lock screen the observer shows; MODE_VERIFY checks the code
 * (to turn the passcode off); MODE_SET asks a new code twice; MODE_CHANGE asks the old one first.
 * A finished step gives RESULT_OK.
 */
class PassCodeActivity : AppCompatActivity() {
    private enum class Step { OLD, NEW, CONFIRM }

    private lateinit var dotBar: DotBar
    private lateinit var description: TextView
    private val code = StringBuilder()
    private var mode = MODE_UNLOCK
    private lateinit var step: Step
    private var newCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PassCodeSettings.init(this)
        setContentView(R.layout.activity_passcode)
        dotBar = findViewById<DotBar>(R.id.dotbar)!!
        description = findViewById<TextView>(R.id.textView_description)!!
        NUMBER_IDS.forEachIndexed { digit, id -> findViewById<TextView>(id)!!.setOnClickListener { onDigit(digit) } }
        findViewById<View>(R.id.delete)!!.setOnClickListener {
            if (code.isNotEmpty()) code.setLength(code.length - 1)
            dotBar.setFilled(code.length)
        }
        mode = intent.getIntExtra(EXTRA_MODE, MODE_UNLOCK)
        when (mode) {
            MODE_SET -> showStep(Step.NEW, R.string.passcode_enter_new_passcode)
            MODE_CHANGE -> showStep(Step.OLD, R.string.passcode_enter_old_passcode)
            else -> showStep(Step.OLD, R.string.passcode_check_passcode)
        }
        if (mode == MODE_UNLOCK) {
            // The lock cannot be dismissed: leaving it sends the app away, or for a screen that
            // asked for the code, closes that screen's task.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (callingActivity != null) finishAffinity() else moveTaskToBack(true)
                }
            })
        }
    }

    private fun showStep(step: Step, messageRes: Int) {
        this.step = step
        description.setText(messageRes)
        code.setLength(0)
        dotBar.setFilled(0)
    }

    private fun onDigit(digit: Int) {
        code.append(digit)
        dotBar.setFilled(code.length)
        if (code.length < dotBar.dotCount) return
        val entered = code.toString()
        when (step) {
            Step.OLD -> when {
                !PassCodeSettings.checkPassCode(entered) -> showStep(Step.OLD, R.string.passcode_passcode_wrong)
                mode == MODE_CHANGE -> showStep(Step.NEW, R.string.passcode_enter_new_passcode)
                else -> {
                    PassCodeObserver.getInstance().unlock()
                    done()
                }
            }
            Step.NEW -> {
                newCode = entered
                showStep(Step.CONFIRM, R.string.passcode_confirm_passcode)
            }
            Step.CONFIRM -> if (entered != newCode) {
                showStep(Step.NEW, R.string.passcode_passcode_not_match)
            } else {
                PassCodeSettings.setPassCode(entered)
                Toast.makeText(this, if (mode == MODE_SET) R.string.passcode_toast_passcode_set
                    else R.string.passcode_toast_passcode_updated, Toast.LENGTH_SHORT).show()
                done()
            }
        }
    }

    private fun done() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_MODE = "passcode_mode"
        const val MODE_UNLOCK = 0
        const val MODE_VERIFY = 1
        const val MODE_SET = 2
        const val MODE_CHANGE = 3

        private val NUMBER_IDS = intArrayOf(R.id.number0, R.id.number1, R.id.number2, R.id.number3,
            R.id.number4, R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9)

        fun intent(context: Context, mode: Int): Intent =
            Intent(context, PassCodeActivity::class.java).putExtra(EXTRA_MODE, mode)

        @JvmStatic
        fun lockIntent(context: Context): Intent = intent(context, MODE_UNLOCK)
    }
}
