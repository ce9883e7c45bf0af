/*
 * Shows a full-screen, transparent dialog that the user cannot dismiss, holding either a spinning
 * indicator or a progress bar with a percentage label. Callers build it through the companion
 * factories, which store max in the fragment arguments. onCreateView reads that value to pick the
 * mode, and onCreateDialog supplies the styled window. setProgressValue posts updates through
 * mHandler, while getProgressValue reads the bar directly and returns 0 before the view exists.
 */
package jp.ad.radix.ac.view.alert

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.DialogProgressBinding

class ProgressDialogFragment : DialogFragment() {

    companion object {
        /**
         * Max 0 selects indicator-only mode, because onCreateView hides the bar and label whenever
         * max is not positive.
         */
        fun makeIndicator(): ProgressDialogFragment {
            return newInstance(0, false)
        }

        /**
         * A zero or negative max also ends up in indicator mode.
         */
        fun makeProgress(max : Int): ProgressDialogFragment {
            return newInstance(max, false)
        }

        /**
         * @return フラグメントのインスタンス
         */
        fun newInstance(max: Int, isCancel: Boolean): ProgressDialogFragment {
            val bundle = Bundle()
            bundle.putInt("max", max)

            val fragment = ProgressDialogFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Created when the fragment is constructed, so posted updates run on the looper of the thread
     * that constructed it.
     */
    private val mHandler = Handler()

    /**
     * Kept across view creations, so later onCreateView calls return the same root without
     * applying max again.
     */
    private var binding: DialogProgressBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Throws if the fragment has no arguments; newInstance always sets them.
        val max = arguments!!.getInt("max")

        if (binding == null) {
            binding = DataBindingUtil.inflate(
                    inflater, R.layout.dialog_progress, container, false)

            // max > 0 shows a progress bar with percentage, otherwise only the spinning indicator
            if (max > 0) {
                binding!!.progressBar.max = max
                binding!!.progressBar.progress = 0
                binding!!.loadingMsg.text = "0%"
                binding!!.progressCircle.visibility = View.GONE
            } else {
                binding!!.progressBar.visibility = View.GONE
                binding!!.loadingMsg.visibility = View.GONE
            }
        }

        return binding!!.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentActivity = activity
        // Without an attached activity, the default dialog is used instead.
        if (fragmentActivity != null) {
            val dialog = Dialog(fragmentActivity,
                    R.style.TransparentDialogTheme)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)

            dialog.setCanceledOnTouchOutside(false)
            // Together with setCanceledOnTouchOutside, this stops back presses and outside taps
            // from dismissing the dialog.
            isCancelable = false

            return dialog
        }

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun getProgressValue() : Int {
        return if (binding != null) {
            binding!!.progressBar.progress
        } else
            0
    }

    fun setProgressValue(value: Int) {
        // Posting lets callers on other threads update the views; for example, value 40 sets the
        // bar to 40 and the label to "40%". The update is skipped if binding is still null when
        // the post runs.
        mHandler.post {
            if (binding != null) {
                binding!!.progressBar.progress = value
                binding!!.loadingMsg.text = String.format("%d%%", value)
            }
        }
    }
}
