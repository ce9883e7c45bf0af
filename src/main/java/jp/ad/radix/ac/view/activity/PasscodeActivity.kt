/*
 * Shows a four-digit PIN pad whose behavior depends on the ModeType passed in the launching
 * intent. Create asks for a code twice and saves it, delete checks the stored code and clears it,
 * and verify keeps the screen open until the stored code is entered. onCreate reads the mode, then
 * createLayout sets up the bar and prompt and installs a listener on the pin view. Each completed
 * PIN is handled after a 500 ms delay and routed by mModeType to one of the three completion
 * actions. Those actions share mConfirmCount and mTempPin, and compare entries with the value
 * PrefUserUtil holds under SETTING_PASS_CODE.
 */
package jp.ad.radix.ac.view.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.gu.toolargetool.TooLargeTool
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.ActivityPasscodeBinding
import jp.ad.radix.ac.model.activity.BaseActivity
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil

class PasscodeActivity : BaseActivity() {

    enum class ModeType {
        create,
        delete,
        verify
    }

    /**
     * Set once in onCreate and read both by createLayout and by the delayed PIN handler to choose
     * the completion action.
     */
    internal var mModeType : ModeType? = null
    internal var mPinLockView: PinLockView? = null
    private var mIndicatorDots: IndicatorDots? = null
    private var mNavibar : androidx.appcompat.widget.Toolbar? = null
    /**
     * Guard flag that is true between a completed entry and its delayed handling.
     */
    internal var mIsRepeated = false
    /**
     * In create mode this counts the first entry plus each mismatch; in delete mode it counts
     * wrong entries. It is never reset while the activity lives.
     */
    private var mConfirmCount = 0
    private var mTempPin : String = ""

    private var binding : ActivityPasscodeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TooLargeTool.startLogging(this.application)
        // Precondition: the intent must carry a ModeType under "ModeType", because a missing or
        // differently typed extra makes this non-null cast throw.
        mModeType = intent.getSerializableExtra("ModeType") as ModeType
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_passcode)
        this.createLayout()
    }

    override fun onBackPressed() {
        // Back is ignored in verify mode, so only a matching code in verifyCompleteAction closes
        // the screen.
        if (this.mModeType != ModeType.verify) {
            super.onBackPressed()
        }
    }

    protected fun createLayout() {
        // Add actionbar in create & delete mode
        when (this.mModeType) {
            ModeType.create, ModeType.delete -> {
                this.makeBar()
                var message : String = ""
                if (this.mModeType == ModeType.create) {
                    message = "設定します"
                } else if (this.mModeType == ModeType.delete) {
                    message = "解除します"
                }

                this.binding!!.profileName.text = message
            }
            ModeType.verify -> {
                // Verify mode also hides the navigation bar, so there is no back icon either.
                this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                this.binding!!.navibar.visibility = View.GONE
                this.binding!!.profileName.text = "入力してください"
            }
            else -> {}
        }

        mIndicatorDots =  this.binding!!.indicatorDots
        mPinLockView = this.binding!!.pinLockView
        mPinLockView!!.attachIndicatorDots(mIndicatorDots)
        mPinLockView!!.setPinLockListener(object : PinLockListener {
            override fun onComplete(pin: String) {
                // Further completions are dropped until the delayed block runs, so one entry is
                // handled only once.
                if (!mIsRepeated) {
                    mIsRepeated = true
                    // Handle the entered pin after a short delay
                    mHandler.postDelayed({
                        mIsRepeated = false
                        // Clear the indicator dots selection
                        mPinLockView!!.resetPinLockView()
                        when (mModeType) {
                            ModeType.create -> {
                                createCompleteAction(pin)
                            }
                            ModeType.delete -> {
                                deleteCompleteAction(pin)
                            }
                            ModeType.verify -> {
                                verifyCompleteAction(pin)
                            }
                            else -> {}
                        }
                    }, 500)
                }
            }

            override fun onEmpty() {
            }

            override fun onPinChange(pinLength: Int, intermediatePin: String) {
            }
        })

        // With length 4, onComplete fires once four digits are entered.
        mPinLockView!!.setPinLength(4)
        mPinLockView!!.setTextColor(ContextCompat.getColor(this, R.color.white))

        mIndicatorDots!!.setIndicatorType(IndicatorDots.IndicatorType.FIXED)
    }

    private fun makeBar() {
        this.mNavibar = this.binding!!.navibar
        mNavibar!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar!!.setNavigationOnClickListener { finish() }
        mNavibar!!.setTitle(R.string.title_passcode)
    }

    // When user creates passcode
    internal fun createCompleteAction(pin: String) {
        // The first entry is only stored and later entries are compared with it. Example: 1234 is
        // stored and the count becomes 1. Then 1111 gives counts 2 and 3 with a retry prompt, and
        // a fourth mismatch makes 4 > 3, which shows the error dialog and finishes. A match at any
        // point saves the code and finishes.
        if (mConfirmCount == 0) {
            mConfirmCount++
            mTempPin = pin
            this.binding!!.profileName.text = "設定確認"
        } else {
            if (pin == mTempPin) {
                PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_PASS_CODE, pin)
                finish()
            } else {
                mConfirmCount++
                if (mConfirmCount > 3) {
                    showMessageErrorDialog("失敗しました。設定せずに画面を閉じます。") { finish() }
                } else {
                    this.binding!!.profileName.text = "違います"
                }
            }
        }
    }

    // When user delete passcode
    internal fun deleteCompleteAction(pin: String) {
        val passCode = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE)
        if (pin == passCode) {
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_PASS_CODE, "")
            finish()
        } else {
            // The count starts at 0 here. The first and second wrong entries show the retry
            // prompt, and the third makes 3 > 2, which closes through the error dialog.
            mConfirmCount++
            if (mConfirmCount > 2) {
                showMessageErrorDialog("失敗しました。設定せずに画面を閉じます。") { finish() }
            } else {
                this.binding!!.profileName.text = "違います"
            }
        }
    }

    // When user verifies passcode
    internal fun verifyCompleteAction(pin: String) {
        val passCode = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE)
        // A wrong code only leaves the view cleared by the earlier reset, so attempts are not
        // limited in this mode.
        if (pin == passCode) {
            finish()
        }
    }

    companion object {
        val TAG: String = PasscodeActivity::class.java.simpleName
    }

}
