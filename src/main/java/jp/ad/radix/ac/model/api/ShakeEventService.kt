/*
 * Detects a device shake from accelerometer readings and reports it to one listener. The
 * constructor looks up the sensor service and accelerometer. resume registers this object for
 * sensor events, pause unregisters it, and destroy also drops the manager, so later resume and
 * pause calls do nothing. onSensorChanged handles a reading at most once every TIME_THRESHOLD ms,
 * counts strong changes in the summed axes, and calls onShake once enough of them come close
 * together.
 */
package jp.ad.radix.ac.model.api

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.Toast

/**
 * 端末シェイクを検出
 */
class ShakeEventService(private val mContext: Context) : SensorEventListener {

    /** シェイク検出のリスナーインタフェース  */
    interface OnShakeEventListener {
        /** シェイクしたのを検出したときに呼ばれる関数  */
        fun onShake()
    }

    /** インタフェースの実体  */
    private var mShakeEventListener: OnShakeEventListener? = null

    /** センサーを利用するサービス  */
    private var mSensorMgr: SensorManager? = null
    /** 加速度センサー  */
    private var mAccelermeter: Sensor? = null

    /** 最後にシェイクを検出した時間  */
    private var mLastShake: Long = 0
    /** 最後に加速度の変化を認知した時間  */
    private var mLastForce: Long = 0
    /** 最後にセンサーの動きを認知した時間  */
    private var mLastTime: Long = 0

    /** x(左/右)軸への加速度  */
    private var mLastX = -1.0f
    /** y(前/後)軸への加速度  */
    private var mLastY = -1.0f
    /** z(上/下)軸への加速度  */
    private var mLastZ = -1.0f

    /** 閾値を超える加速度変化を検知した回数  */
    private var mShakeCount: Int = 0

    init {
        mLastX = -1.0f
        mLastY = -1.0f
        mLastZ = -1.0f

        //センサーを利用するサービスを取得
        mSensorMgr = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (mSensorMgr == null) {
            Toast.makeText(mContext, "センサーがサポートされていません。", Toast.LENGTH_SHORT).show()
        }

        mSensorMgr?.let {
            //加速度センサーを利用する
            mAccelermeter = it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // With no accelerometer, the manager is released at once, so resume will never
            // register.
            if (mAccelermeter == null) {
                //加速度センサーはサポートされていない
                Toast.makeText(mContext, "加速度センサーはサポートされていません。", Toast.LENGTH_SHORT).show()
                //センサーを解放
                destroy()
            }
        }
    }

    /**
     * リスナーの登録
     *
     * @param listener リスナーインタフェース
     */
    fun setOnShakeEventListener(listener: OnShakeEventListener) {
        mShakeEventListener = listener
    }

    /**
     * センサーのリスナーを登録する
     */
    fun resume() {
        mSensorMgr?.let {
            // registerListener returns false when it cannot attach, and the service then releases
            // itself the same way as when the sensor is missing.
            if (!it.registerListener(this, mAccelermeter,
                    SensorManager.SENSOR_DELAY_NORMAL)) {
                //センサーをオフする
                mSensorMgr?.unregisterListener(this, mAccelermeter)
                //登録ができないので、加速度センサーはサポートされていない
                Toast.makeText(mContext, "加速度センサーはサポートされていません。", Toast.LENGTH_SHORT).show()
                //センサーを解放
                destroy()
            }
        }
    }

    /**
     * リスナーを解除する
     */
    fun pause() {
        //センサーをオフする
        mSensorMgr?.unregisterListener(this, mAccelermeter)
    }

    /**
     * リスナーを解除し、センサーを解放する
     */
    fun destroy() {
        mSensorMgr?.let {
            it.unregisterListener(this, mAccelermeter)
            // Once the manager is cleared, resume and pause do nothing, and nothing in this class
            // sets it again.
            mSensorMgr = null
        }
    }

    /**
     * 加速度変化の感知
     *
     * @see android.hardware.SensorEventListener.onSensorChanged
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            //加速度を取得
            val values = event.values

            //現在時間を取得
            val currTime = System.currentTimeMillis()

            //最後の加速度変化から SHAKE_TIMEOUT 時間経った場合には回数をリセット
            if (currTime - mLastForce > SHAKE_TIMEOUT) {
                // A gap longer than SHAKE_TIMEOUT (600 ms) since the last strong change throws
                // away the partial count, so strong changes must keep coming to build up a shake.
                mShakeCount = 0
            }

            // TIME_THRESHOLD ミリ秒間たった？
            if (currTime - mLastTime > TIME_THRESHOLD) {
                //x,y,z軸を足し合わせ、前の値を引いて、時間を計算し、速さを求める
                val diff = values[0] + values[1] + values[2] - mLastX - mLastY - mLastZ
                // The three axes are summed before and after, so changes in opposite directions on
                // different axes cancel out. Example: a sum change of 9 over 150 ms gives 9 / 150
                // * 10000 = 600, which is above FORCE_THRESHOLD 400. On the first event mLastTime
                // is 0, so the elapsed time is the whole clock value and the speed is near zero;
                // that event only stores the first readings.
                val speed = Math.abs(diff) / (currTime - mLastTime) * 10000

                if (speed > FORCE_THRESHOLD) {
                    // The count keeps growing during the SHAKE_DURATION (1250 ms) wait after a
                    // shake. It is reset only when a shake fires or when the timeout passes.
                    if (++mShakeCount >= SHAKE_COUNT && currTime - mLastShake > SHAKE_DURATION) {
                        //シェイク時間を更新
                        mLastShake = currTime
                        //回数をリセット
                        mShakeCount = 0
                        //シェイクを検知した
                        mShakeEventListener?.onShake()
                    }

                    mLastForce = currTime
                }

                //センサーイベントの検出時間を更新
                mLastTime = currTime
                // The stored readings change only when a sample passes the time check, so readings
                // skipped in between are never compared.
                mLastX = values[0]
                mLastY = values[1]
                mLastZ = values[2]
            }
        }
    }

    /**
     * 使用しない
     *
     * @see android.hardware.SensorEventListener.onAccuracyChanged
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    companion object {
        /** 加速度に対する閾値  */
        private var FORCE_THRESHOLD = 400
        /** センサー値を処理する時間間隔  */
        private var TIME_THRESHOLD = 125
        /** 加速度変化の回数をリセットするまでの時間  */
        private var SHAKE_TIMEOUT = 600
        /** シェイクがあったとみなす回数  */
        private var SHAKE_COUNT = 50
        /** シェイク検出の最小間隔  */
        private var SHAKE_DURATION = 1250
    }
}
