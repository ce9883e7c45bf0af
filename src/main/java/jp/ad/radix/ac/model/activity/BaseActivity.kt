/*
 * Base activity that keeps one container of fragments as a tag-named stack, locks the app behind a
 * passcode screen after it returns from the background, and shows a toast warning while the
 * network is down. addFragment pushes a back stack entry named "previous=>new" and appends the new
 * tag to mFragmentList. removeFragment and onBackPressed read those names back to pop one or more
 * levels and to reset mCurrentFragment. onUserLeaveHint sets APP_STATUS to "0" when the app has
 * gone to the background, and onResume sets it back to "1" while opening PasscodeActivity.
 * checkNetStatus and stopNetAlertToast share one timer under the activity's lock.
 */
package jp.ad.radix.ac.model.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.dto.RxBusLogoutDto
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.NetworkUtil
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.activity.PasscodeActivity
import jp.ad.radix.ac.view.custom.BaseFragment

open class BaseActivity : AppCompatActivity(), BaseFragment.OnBaseFragmentListener {

    /**
     * Decremented by one for each level popped in removeFragment, and written to the saved state
     * under STATE_INDEX_SEED.
     */
    var mFragmentIndex = 0
    /**
     * The BaseFragment on top of the container, set on each push and pop. It is null until the
     * first push, and while it is null onBackPressed does nothing.
     */
    protected var mCurrentFragment: BaseFragment? = null
    private var mNetworkTimer: Timer? = null
    /**
     * Created with the activity on the main thread, so the delayed status check and the toasts
     * posted from the timer thread run there.
     */
    val mHandler = Handler()

    protected val mManager: FragmentManager
    /**
     * Tags of pushed fragments, oldest first, one per addFragment call. Its size decides in
     * onBackPressed whether to pop a level or to ask about quitting.
     */
    protected val mFragmentList: ArrayList<String>


    init {
        mManager = supportFragmentManager
        mFragmentList = ArrayList()
    }


    /*****************************************************************************
     *                            お手製Activitylifecycle                          *
     *****************************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance

        // ログ生成準備
        DLOG.initialize()

        // After a recreation the fragment manager has restored the fragments (tags included), so
        // the name list and the current fragment are read back to match them.
        if (savedInstanceState != null) {
            mFragmentList.addAll(savedInstanceState.getStringArrayList(STATE_FRAGMENT_LIST) ?: arrayListOf())
            mCurrentFragment = mManager.findFragmentById(R.id.baseContainer) as? BaseFragment
        }
    }


    override fun onResume() {
        super.onResume()

        App.instance.onActivityResume()

        // APP_STATUS is "0" only after onUserLeaveHint has found the app in the background.
        val statusStr = PrefSystemUtil.load(PrefSystemUtil.SysConst.APP_STATUS)


        if (statusStr == "0") {
            // Set back to "1" before the passcode check, so the next resume, including the
            // passcode screen's own, does not open it again.
            PrefSystemUtil.save(PrefSystemUtil.SysConst.APP_STATUS, "1")

            // Passcode利用設定
            val passcode = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE)


            // An empty stored passcode means the lock is off. PasscodeActivity is excluded so it
            // does not open another copy of itself.
            if (passcode.isNotEmpty() && !(this is PasscodeActivity)) {
                val intent = Intent(this, PasscodeActivity::class.java)
                intent.putExtra("ModeType", PasscodeActivity.ModeType.verify)
                startActivity(intent)
            }
        }
    }


    override fun onPause() {
        App.instance.onActivityPause()

        super.onPause()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_INDEX_SEED, mFragmentIndex)
        outState.putStringArrayList(STATE_FRAGMENT_LIST, mFragmentList)
    }


    public override fun onUserLeaveHint() {

        // The check waits 500 ms so that an activity of this app opening at that moment can report
        // its resume first. Only if none has, the app counts as left, and the next onResume asks
        // for the passcode.
        mHandler.postDelayed({
            if (!App.instance.isForeground()) {
                PrefSystemUtil.save(PrefSystemUtil.SysConst.APP_STATUS, "0")
            }
        }, 500)
    }


    /**
     * super is not called, so back never closes the activity directly. The fragment may consume
     * the press; otherwise one level is popped, and on the last fragment a dialog asks before
     * quitting.
     */
    override fun onBackPressed() {
        val fragmentCount = mFragmentList.size

        if (mCurrentFragment != null) {
            if (!mCurrentFragment!!.isBackPressedFragment()) {
                if (fragmentCount > 1) {
                    removeFragment(1)
                } else {
                    val alert = AlertDialog.Builder(this)
                    alert.setTitle(getString(R.string.app_end))
                    alert.setMessage(getString(R.string.message_question_app_end))
                    // Yes publishes a logout event on RxBus instead of finishing here; No and
                    // cancelling only close the dialog.
                    alert.setPositiveButton(getString(R.string.yes)) { dialog, which ->
                        RxBus.publish(RxBusLogoutDto(true))
                    }
                    alert.setNegativeButton(getString(R.string.no)) { dialog, which ->
                    }
                    alert.setCancelable(true)
                    alert.create()
                    alert.show()
                }
            }
        }
    }








    /*****************************************************************************
     *                            お手製Utilityメソッド郡                            *
     *****************************************************************************/
    override fun hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val view = this.currentFocus

        if (view != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }


    override fun showSoftKeyboard(editText: EditText) {
        // Focus is requested first so the input method attaches to this field before it is asked
        // to show.
        editText.requestFocus()
        val inputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }


    /**
     * message is used as a string resource id when it is an Int and is otherwise cast to String,
     * so any other type fails with a cast exception. okFunction runs when the positive button is
     * pressed.
     */
    protected fun <T> showMessageErrorDialog(message: T, okFunction: () -> Unit = {}) {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.error)

        when (message) {
            is Int -> dialog.message(res = message)
            else -> dialog.message(text = message as String)
        }
        dialog.positiveButton(R.string.yes) {
            okFunction()
        }
        dialog.show()
    }






    /*****************************************************************************
     *                            お手製Fragment関連                                   *
     *****************************************************************************/
    override fun addFragment(fragment: Fragment) {
        addFragment(fragment, true)
    }


    /**
     * Pops returnCount levels, then hands resultId and args to the fragment that becomes current,
     * so a child screen can report back to the screen that opened it.
     */
    override fun onBackPressedFragment(returnCount: Int, resultId: Int, vararg args: Any?) {
        removeFragment(returnCount)
        // 戻った先のFragmentへ結果を通知
        mCurrentFragment?.didFinishedChildResponse(resultId, *args)
    }


    override fun startLocation(tagNo: Int) {
    }


    override fun onBackPressedFragment(returnCount: Int) {
        removeFragment(returnCount)
    }


    /**
     * Example: with A shown, pushing B names the entry "A=>B", each part being the fragment's
     * toString, which is also its tag. The first push into an empty container is named "null",
     * which removeFragment cannot parse, so the root is never popped. The transaction always goes
     * on the back stack; isBackStackFlg only chooses between add, which leaves the old fragment
     * under the new one, and an animated replace. The fragment must be a BaseFragment.
     */
    fun addFragment(fragment: Fragment, isBackStackFlg: Boolean) {
        val transaction = mManager.beginTransaction()

        // 現在のFragmentの所得
        val currentFragment = mManager.findFragmentById(R.id.baseContainer)

        // Fragmentのスタック管理
        val stackStr: String =
            if (currentFragment == null) {
                "null"
            } else {
                "$currentFragment=>$fragment"
            }

        DLOG.d("%s [addFragment] %s", TAG, stackStr)
        mFragmentList.add(fragment.toString())

        // スタックがなければ
        if (!isBackStackFlg) {
            transaction.add(R.id.baseContainer, fragment, fragment.toString())
        } else {
            // スタック
            // 各種アニメーションは「res/animator/」配下で定義。
            transaction.setCustomAnimations(
                R.animator.slide_in_right,
                R.animator.slide_left_exit,
                R.animator.slide_left_enter,
                R.animator.slide_right_exit
            )
            transaction.replace(R.id.baseContainer, fragment, fragment.toString())
        }

        transaction.addToBackStack(stackStr)
        // The commit runs later on the main thread, while mCurrentFragment and mFragmentList are
        // updated at once.
        transaction.commit()

        mCurrentFragment = fragment as BaseFragment
    }


    /**
     * Returns false when the back stack is empty or the top entry is not in the "=>" form, and
     * true after popping.
     */
    fun removeFragment(returnCount: Int): Boolean {
        hideSoftKeyboard()

        val entryCount = mManager.backStackEntryCount
        var backStackEntry: FragmentManager.BackStackEntry? = null

        if (entryCount != 0) {
            backStackEntry = mManager.getBackStackEntryAt(entryCount - 1)
        }

        if (backStackEntry == null) {
            DLOG.d("%s [removeFragment] page_pop: back stack is empty.", TAG)
            return false
        } else {
            var currentFragment: Fragment? = null
            var mainFragment: Fragment? = null

            // The greedy groups split at the last "=>": group 1 is the fragment that was showing
            // before the push, and group 2 is the pushed one.
            val matcher = Pattern.compile("(.+)=>(.+)").matcher(backStackEntry.name)
            if (matcher.find()) {
                currentFragment = getFragmentByName(matcher.group(1))
                mainFragment = getFragmentByName(matcher.group(2))
                DLOG.d("%s [removeFragment] Matcher1:%s", TAG, matcher.group(1))
                DLOG.d("%s [removeFragment] Matcher2:%s", TAG, matcher.group(2))
            }

            if (currentFragment == null) {
                return false
            } else {
                // Check: 現在表示中の親もしくは子Fragmentを取得
                val fragment = mManager.findFragmentById(R.id.baseContainer)

                // 親Fragmentとは異なれば親画面を消し子画面をremoveする
                if (fragment != null && fragment !== mainFragment) {
                    // Remove: 現在表示中の子Fragmentを削除
                    val transaction = mManager.beginTransaction()
                    // Reached when the container shows something other than the fragment pushed by
                    // this entry. That view is removed, the entry is popped, and onResume of the
                    // fragment named before the arrow is called directly.
                    transaction.remove(fragment)
                    transaction.commit()

                    // Remove: 表示中の親画面を削除
                    mManager.popBackStack()

                    // Resume: 退避していた子画面を再表示
                    currentFragment.onResume()
                }

                // BackStackに基づき前のFragmentを取り出す
                if (returnCount == 1) {
                    // Pops only the top entry, so the fragment named before the arrow becomes
                    // current.
                    mManager.popBackStack()
                    mFragmentIndex--

                    if (mFragmentList.size > 0) {
                        mFragmentList.removeAt(mFragmentList.size - 1)
                    }
                } else {
                    // popBackStack with flags 0 keeps the given entry and pops every entry above
                    // it. Example: with 4 entries and returnCount 2 the index is 1, so entries 2
                    // and 3 go and the last two tags leave mFragmentList. returnCount must be
                    // below the entry count, and mFragmentList must hold more names than
                    // returnCount. A returnCount of 0 pops nothing and only re-reads the current
                    // fragment.
                    val entry = mManager.getBackStackEntryAt(entryCount - returnCount - 1)
                    mManager.popBackStack(entry.id, 0)

                    mFragmentIndex -= returnCount

                    for (i in 0 until returnCount) {
                        mFragmentList.removeAt(mFragmentList.size - 1)
                    }

                    // The new top is looked up by the last remaining tag, because the parsed entry
                    // only names one level back.
                    currentFragment = getFragmentByName(mFragmentList[mFragmentList.size - 1])
                }


                DLOG.d("%s [removeFragment] mCurrentFragment:%s", TAG, currentFragment.toString())
                mCurrentFragment = currentFragment as BaseFragment
            }

            return true
        }
    }






    /*****************************************************************************
     *                              スレッド関連                                      *
     *****************************************************************************/
    @Synchronized
    protected fun checkNetStatus() {
        // Once online, the warning timer is cancelled. While offline, a second call does not start
        // another timer.
        if (NetworkUtil.isConnection()) {
            stopNetAlertToast()
        } else {
            if (mNetworkTimer == null) {
                // Runs on a daemon timer thread: the first check comes after 1 s, then one every 5
                // s.
                mNetworkTimer = Timer(true)

                mNetworkTimer!!.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // The check runs on the timer thread, before the toast, so a returned
                        // network shows no more warnings. Cancelling a Timer from inside its own
                        // task stops later runs.
                        if (NetworkUtil.isConnection()) {
                            stopNetAlertToast()
                            return
                        }

                        mHandler.post {
                            // Inflating the layout and showing the toast must happen on the main
                            // thread, so this block is posted through mHandler.
                            val layout = layoutInflater.inflate(R.layout.toast_alert_net_layout, null)
                            val tv = layout.findViewById<View>(R.id.text) as TextView
                            tv.text = getText(R.string.error_message_network_unreachable)

                            val toast = Toast(applicationContext)
                            toast.setGravity(Gravity.TOP, 0, 0)
                            toast.duration = Toast.LENGTH_SHORT
                            toast.view = layout
                            toast.show()
                        }

                    }
                }, 1000, 5000)
            }
        }
    }


    @Synchronized
    fun stopNetAlertToast() {
        // Also called from the timer thread. With no timer running it does nothing, and clearing
        // the field lets checkNetStatus start a new timer.
        if (mNetworkTimer != null) {
            mNetworkTimer!!.cancel()
            mNetworkTimer = null
        }
    }








    /*****************************************************************************
     *                                   その他                                       *
     *****************************************************************************/
    private fun getFragmentByName(name: String): Fragment? {
        // Tags equal the toString taken at push time, so names from mFragmentList and from back
        // stack entries both resolve here.
        return mManager.findFragmentByTag(name)
    }

    companion object {
        val TAG = BaseActivity::class.java.simpleName
        /**
         * Bundle keys written by onSaveInstanceState; the fragment list key is also read back in
         * onCreate.
         */
        val STATE_INDEX_SEED = "fragment_index"
        val STATE_FRAGMENT_LIST = "fragment_list"
    }

}
