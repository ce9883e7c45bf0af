/*
 * Displays the bundled license HTML page in a web view with a toolbar whose navigation icon goes
 * back. onCreateView inflates the binding once and calls createLayout, which sets up the toolbar,
 * wraps the web view in OrgWebView, registers this fragment as its listener and starts the load.
 * Later lifecycle callbacks are forwarded to that wrapper, so onCreateView must run before
 * onResume, onPause or onDestroy use the lateinit mWebView. Page start and finish events show and
 * hide a loading indicator.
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
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.OrgWebView
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol

/**
 * ライセンス画面。
 */
class LicenseVC : BaseFragment(), WebViewListener {
  /**
   * Kept after onDestroyView, so a recreated view reuses the same inflated layout instead of
   * rebuilding it.
   */
  private var binding: FragmentLoginHelpWebBinding? = null
  private lateinit var mWebView: WebViewProtocol

  /** URL */
  val url: String
    get() = "file:///android_asset/license.html"

  override fun toString(): String {
    // Joins the tag and the stored index, so newInstance(3) yields LicenseVC#3; throws if
    // arguments were never set, as newInstance sets them.
    return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    DLOG.i("【%s】", TAG)
    // Only the first call inflates and builds the layout; later calls return the existing root.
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
    navibar.title = "ライセンス"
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
  }

  override fun onJsAlert(message: String): Boolean {
    return false
  }

  companion object {
    /** タグ */
    val TAG: String = LicenseVC::class.java.simpleName

    /**
     * NewInstance.
     * @param fragmentIndex 画面インデックス
     * @return instance
     */
    fun newInstance(fragmentIndex: Int): LicenseVC {
      val vc = LicenseVC()
      val args = Bundle()
      args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
      vc.arguments = args
      return vc
    }
  }
}
