/*
 * Abstract base for the app's fragments. It passes keyboard, location, navigation and back-press
 * requests to the host activity, which must implement OnBaseFragmentListener. It also offers
 * permission checks that report denial over RxBus, toasts, MaterialDialog error and confirm
 * dialogs, and two ProgressDialogFragment slots (indicator and progress). Each slot's field pairs
 * a show call with its dismiss call. The listener and context are set in onAttach, so the
 * delegating helpers do nothing when called before the fragment is attached.
 */
package jp.ad.radix.ac.view.custom

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.dto.RxBusLocationDto
import jp.ad.radix.ac.model.dto.RxBusToastDto
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.view.alert.ProgressDialogFragment

abstract class BaseFragment : Fragment() {

    companion object {
        val TAG: String = BaseFragment::class.java.simpleName
    }

    /**
     * Callbacks the host activity supplies; the fragment's helpers call these instead of touching
     * the activity directly.
     */
    interface OnBaseFragmentListener {
        fun hideSoftKeyboard()
        fun showSoftKeyboard(editText: EditText)
        fun startLocation(tagNo: Int)
        fun addFragment(fragment: Fragment)
        fun onBackPressedFragment(returnCount: Int)
        fun onBackPressedFragment(returnCount: Int, resultId: Int, vararg args: Any?)
    }

    /**
     * Assigned only in onAttach; while null, every delegating helper is a silent no-op because
     * each uses a safe call.
     */
    protected var mListener: OnBaseFragmentListener? = null

    /**
     * Holds the same object as mListener, stored as a Context for toasts.
     */
    var mContext: Context? = null
        protected set

    /**
     * A non-null field means this fragment created the dialog and has not yet cleared it, so show
     * calls skip creating another.
     */
    private var mIndicatorDialog: ProgressDialogFragment? = null
    private var mProgressDialog: ProgressDialogFragment? = null

    /**
     * Fails fast with ClassCastException at attach time if the host does not implement the
     * listener, rather than failing later at a helper call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBaseFragmentListener) {
            mListener = context
            mContext = context
        } else {
            throw ClassCastException("activity が OnBaseFragmentListener を実装していません.")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! throws if the fragment is detached. Setting UNSPECIFIED releases any orientation
        // lock left by an earlier screen.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun hideKeyBoard() {
        mListener?.hideSoftKeyboard()
    }

    fun showKeyBoard(editText: EditText) {
        mListener?.showSoftKeyboard(editText)
    }

    protected fun startLocationUpdates(tagNo: Int) {
        mListener?.startLocation(tagNo)
    }

    protected fun proceedToNextScreen(fragment: Fragment?) {
        fragment?.let {
            mListener?.addFragment(it)
        }
    }

    /**
     * Matches the exact runtime class, so subclasses of either activity fall through. On a match
     * it pre-increments the host's mFragmentIndex and returns the new value, so an index of 2
     * returns 3. Any other host, or a detached fragment, yields 0, so the result is never null.
     */
    fun upFragmentIndex(): Int? {
        activity?.let {
            if (it.javaClass == LoginActivity().javaClass) {
                return ++(it as LoginActivity).mFragmentIndex
            } else if (it.javaClass == MainActivity().javaClass) {
                return ++(it as MainActivity).mFragmentIndex
            }
        }
        return 0
    }

    @JvmOverloads
    protected fun onBackPressedFragment(returnCount: Int = 1) {
        mListener?.onBackPressedFragment(returnCount)
    }

    /**
     * The spread operator forwards args as the listener's own vararg rather than as one nested
     * array.
     */
    protected fun onBackPressedFragment(returnCount: Int, resultId: Int, vararg args: Any?) {
        mListener?.onBackPressedFragment(returnCount, resultId, *args)
    }

    /**
     * Returns false unless a subclass overrides it; how the result is used is up to the caller.
     */
    open fun isBackPressedFragment(): Boolean {
        DLOG.d("[isBackPressedFragment]")
        return false
    }

    /**
     * 戻った先などで処理する場合のメソッド
     */
    open fun didFinishedChildResponse(resultId: Int, vararg args: Any?) {
        DLOG.d("[didFinishedChildResponse]")
    }

    /**
     * Below Android M, permissions are granted at install, so the method returns true at once. It
     * only checks the permission and never requests it. For a denied "location" tag, it publishes
     * two events, a location DTO and then a toast DTO, and returns false.
     */
    fun checkPermission(checkTag: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        var errorStr = ""
        var permission = ""
        if (checkTag == "address") {
            errorStr = getString(R.string.error_message_authority_contact_app)
            permission = Manifest.permission.READ_CONTACTS
        } else if (checkTag == "location") {
            errorStr = getString(R.string.error_message_authority_location_app)
            permission = Manifest.permission.ACCESS_COARSE_LOCATION
        } else if (checkTag == "file") {
            errorStr = getString(R.string.error_message_authority_strage_app)
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        val checkResult = ActivityCompat.checkSelfPermission(activity!!, permission)
        if (checkResult == PackageManager.PERMISSION_DENIED) {
            if (checkTag == "location") {
                // Published so that location subscribers receive a reply even though no location
                // update is started.
                val callbackDto = RxBusLocationDto("-1", "0", "0")
                RxBus.publish(callbackDto)
            }
            val callbackDto = RxBusToastDto(errorStr, Toast.LENGTH_LONG)
            RxBus.publish(callbackDto)
            return false
        }
        return true
    }

    /**
     * Uses mContext, so it depends on onAttach having run.
     */
    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showToast(message: String, duration: Int) {
        Toast.makeText(mContext, message, duration).show()
    }

    /**
     * Does nothing when the fragment has no context. A message that is neither Int nor String
     * fails the cast with ClassCastException. okFunction defaults to a no-op, so callers may leave
     * it out.
     */
    fun <T> showMessageErrorDialog(message: T, okFunction: () -> Unit = {}) {
        context?.let {
            MaterialDialog(it)
                    .title(R.string.error)
                    .apply {
                        // A resource id is shown as a string resource, anything else must be a String
                        if (message is Int) this.message(message) else this.message(text = message as String)
                    }
                    .positiveButton(R.string.yes, click = { okFunction() })
                    .show()
        }
    }

    /**
     * Same message rules as the error dialog. The yes button runs okFunction and the no button
     * runs noFunction.
     */
    fun <T> showMessageConfirmDialog(message: T, okFunction: () -> Unit, noFunction: () -> Unit = {}) {
        context?.let {
            MaterialDialog(it)
                    .title(R.string.confirm)
                    .apply {
                        // A resource id is shown as a string resource, anything else must be a String
                        if (message is Int) this.message(message) else this.message(text = message as String)
                    }
                    .positiveButton(R.string.yes, click = { okFunction() })
                    .negativeButton(R.string.no, click = { noFunction() })
                    .show()
        }
    }

    /**
     * Returns early when the activity is null or finishing. An IllegalStateException, which
     * DialogFragment.show can throw once state is saved, resets the field so a later call can
     * retry. Other exceptions are only logged and leave the field as it was.
     */
    fun showIndicator(activityData: Activity?, message: String) {
        activityData?.let {
            if (it.isFinishing) {
                return
            }
            try {
                // The null check keeps repeated calls from stacking dialogs; only dismissIndicator
                // and a failed show clear the field.
                if (mIndicatorDialog == null) {
                    mIndicatorDialog = ProgressDialogFragment.makeIndicator()
                    fragmentManager?.let {
                        mIndicatorDialog?.show(it, "dialog")
                    }
                }
            } catch (e: IllegalStateException) {
                mIndicatorDialog = null
                DLOG.i("%s [showIndicator] warn", TAG)
            } catch (e: IllegalArgumentException) {
                DLOG.i("%s [showIndicator] warn", TAG)
            } catch (e: Exception) {
                DLOG.i(e, "%s [showIndicator]", TAG)
            }
        }
    }

    /**
     * The field is cleared only after dismiss succeeds. If dismiss throws, the stale reference
     * stays, and showIndicator will not create a new dialog until this method succeeds. Calling it
     * when nothing is shown is a no-op.
     */
    fun dismissIndicator() {
        try {
            mIndicatorDialog?.dismiss()
            mIndicatorDialog = null
        } catch (e: IllegalStateException) {
            DLOG.i("%s [dismissIndicator] warn", TAG)
        } catch (e: IllegalArgumentException) {
            DLOG.i("%s [dismissIndicator] warn", TAG)
        } catch (e: Exception) {
            DLOG.i(e, "%s [dismissIndicator]", TAG)
        }
    }

    /**
     * Same guard and recovery pattern as showIndicator, but for the separate progress slot. Both
     * dialogs are shown under the same "dialog" tag.
     */
    protected fun showProgress(activityData: Activity?, title: String) {
        activityData?.let {
            if (it.isFinishing) {
                return
            }
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialogFragment.makeProgress(100)
                    fragmentManager?.let {
                        mProgressDialog?.show(it, "dialog")
                    }
                }
            } catch (e: IllegalStateException) {
                mProgressDialog = null
                DLOG.i("%s [showProgress] warn", TAG)
            } catch (e: IllegalArgumentException) {
                DLOG.i("%s [showProgress] warn", TAG)
            } catch (e: Exception) {
                DLOG.i(e, "%s [showProgress]", TAG)
            }
        }
    }

    /**
     * Does nothing unless showProgress has created a dialog that has not yet been dismissed.
     */
    fun setValueProgress(value: Int) {
        try {
            mProgressDialog?.setProgressValue(value)
        } catch (e: IllegalStateException) {
            DLOG.i("%s [setValueProgress] warn", TAG)
        } catch (e: IllegalArgumentException) {
            DLOG.i("%s [setValueProgress] warn", TAG)
        } catch (e: Exception) {
            DLOG.i(e, "%s [setValueProgress]", TAG)
        }
    }

    /**
     * Mirrors dismissIndicator: mProgressDialog is cleared only when dismiss does not throw.
     */
    fun dismissProgress() {
        try {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        } catch (e: IllegalStateException) {
            DLOG.i("%s [dismissProgress] warn", TAG)
        } catch (e: IllegalArgumentException) {
            DLOG.i("%s [dismissProgress] warn", TAG)
        } catch (e: Exception) {
            DLOG.i(e, "%s [dismissProgress]", TAG)
        }
    }

}
