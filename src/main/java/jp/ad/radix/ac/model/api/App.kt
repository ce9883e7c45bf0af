/*
 * Keeps the application object and its context in static fields, installs MultiDex as the base
 * context attaches, and tracks two counters that callers bump on activity resume and pause so
 * isForeground can compare them.
 */
package jp.ad.radix.ac.model.api

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

class App : Application() {

    /**
     * アプリケーションのインスタンスとコンテキストを保持
     */
    companion object {
        lateinit var instance: App
            private set
        lateinit var context: Context
            private set
    }

    /**
     * Setting instance in the constructor makes it readable before onCreate, while context stays
     * unset until onCreate runs.
     */
    init {
        instance = this
    }

    public override fun onCreate() {
        super.onCreate()

        instance = this
        context = applicationContext
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /* Foreground/Background管理 */
    // アプリ起動回数
    private var mStartCount: Int = 0
    // アプリ停止回数
    private var mStopCount: Int = 0

    /**
     * Activityの起動回数を加算
     */
    fun onActivityResume() {
        mStartCount++
    }

    /**
     * Activityの停止回数を加算
     */
    fun onActivityPause() {
        mStopCount++
    }

    /**
     * Activityの起動回数から、フォアグラウンドかを判断
     *
     * @return true:foreground false:background
     */
    fun isForeground(): Boolean {
        // Example: three resumes and two pauses give 3 > 2, so foreground; the result is only
        // right if every resume is matched by one pause.
        return mStartCount > mStopCount
    }
}
