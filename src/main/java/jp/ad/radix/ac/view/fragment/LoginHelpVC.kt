/*
 * Shows the login help page from the currently selected server in a web view with a toolbar whose
 * navigation icon goes back. onCreateView inflates the binding once and calls createLayout, which
 * configures the toolbar, wraps the web view in OrgWebView with this fragment as listener and
 * starts loading. Lifecycle callbacks are then forwarded to that wrapper, so they depend on
 * onCreateView having assigned the lateinit mWebView. Page events toggle a loading indicator, and
 * load errors show a network error dialog.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentLoginHelpWebBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.OrgWebView
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol

/**
 * ログインヘルプ画面。
 */
class LoginHelpVC : BaseFragment(), WebViewListener {

  private var binding: FragmentLoginHelpWebBinding? = null
  private lateinit var mWebView: WebViewProtocol

  /** URL */
  val url: String
    get() = StringBuilder(PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER))
        .append("/mobile/help/LoginScreen/LoginScreen.html").toString()

  override fun toString(): String {
    // Joins the tag and the index from newInstance, so newInstance(2) yields LoginHelpVC#2;
    // arguments must be set or this throws.
    return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    DLOG.i("【%s】", TAG)
    // The binding survives onDestroyView, so setup runs only on the first call and later calls
    // reuse its root.
    if (binding == null) {
      binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login_help_web, container, false)
      createLayout()
    }
    return binding!!.root
  }

  override fun onResume() {
    super.onResume()
    mWebView.onResume(url)
  }

  override fun onPause() {
    mWebView.onPause()
    super.onPause()
  }

  override fun onDestroy() {
    mWebView.onDestroy()
    super.onDestroy()
  }

  override fun onDestroyView() {
    if (binding != null) {
      val navibar = binding!!.navibar
      if (navibar != null) {
        navibar.setOnMenuItemClickListener(null)
      }
    }
    super.onDestroyView()
  }

  /**
   * レイアウトを作成します。
   */
  private fun createLayout() {
    val navibar = binding!!.navibar
    navibar.title = "ログインヘルプ"
    navibar.setNavigationIcon(R.drawable.ic_navigation_back)
    navibar.setNavigationOnClickListener { onBackPressedFragment() }
    // WebView
    mWebView = OrgWebView(activity!!, binding!!.webView)
    mWebView.setListener(this)
    mWebView.loadUrl(url)
  }

  override fun onPageStarted(url: String?) {
    showIndicator(activity, getString(R.string.loading))
  }

  override fun onPageFinished(url: String?) {
    dismissIndicator()
  }

  override fun onReceivedError(errorCode: Int, url: String?) {
    // Any load error reported by the wrapper is shown to the user as a generic network error
    // message.
    showMessageErrorDialog(R.string.error_message_network_error)
  }

  /**
   * JavaScriptの警告ダイアログを表示制御します。
   */
  override fun onJsAlert(message: String): Boolean {
    return true
  }

  companion object {
    /** タグ */
    val TAG: String = LoginHelpVC::class.java.simpleName

    /**
     * NewInstance.
     * @param fragmentIndex 画面インデックス
     * @return instance
     */
    fun newInstance(fragmentIndex: Int): LoginHelpVC {
      val vc = LoginHelpVC()
      val args = Bundle()
      args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
      vc.arguments = args
      return vc
    }
  }
}
