/*
 * Hosts the main web fragment and serves single location lookups started through startLocation.
 * initLocation builds the fused client, settings client, callback, request and settings request on
 * each creation. startLocation ignores repeat calls for 3 s and checks the device location
 * settings. On success it requests updates, and the first result is published on RxBus before the
 * updates are removed. On failure it publishes placeholder location and toast DTOs, or shows the
 * settings dialog, whose answer comes back through onActivityResult. The requestingLocationUpdates
 * flag is shared by start, stop and the failure path, and decides whether removal is attempted.
 */
package jp.ad.radix.ac.model.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.dto.RxBusLocationDto
import jp.ad.radix.ac.model.dto.RxBusToastDto
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.fragment.WebMainVC

class MainActivity : BaseActivity() {
    //location
    private var isMultipleProhibitionLocation: Boolean = false

    /**
     * Holds the tag of the last accepted startLocation call. It is compared only with 0 to decide
     * isStart.
     */
    private var mTagNo: Int = 0
    /**
     * Requests fine or gross or passive location updates, or a combination of those, with a call to
     * {@link com.google.android.gms.location.SettingsClient#checkLocationSettings(LocationSettingsRequest)}.
     **/
    private val REQUEST_CHECK_SETTINGS: Int = 1
    /**
     * Provides access to the Fused Location Provider API.
     **/
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     **/
    private var mLocationRequest: LocationRequest? = null
    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private var locationSettingsRequest: LocationSettingsRequest? = null
    /**
     * Provides access to the Location Settings API.
     */
    private var settingsClient: SettingsClient? = null

    /**
     * Callback for Location events.
     */
    private var mLocationCallback: LocationCallback? = null

    /**
     * priority by locationRequest
     */
    private var priority: Int = 0
    /**
     * Tracks the status of the location updates request.
     */
    private var requestingLocationUpdates = false

    override fun onCreate(savedInstanceState: Bundle?)          {
        super.onCreate(savedInstanceState)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_main)
        // The fragment is added only on first creation; initLocation runs on every creation, so a
        // recreated activity has its own location clients.
        if (savedInstanceState == null) {
            mFragmentIndex = 0
            this.addFragment(WebMainVC.newInstance(mFragmentIndex), false)
        } else {
            mFragmentIndex = savedInstanceState.getInt(STATE_INDEX_SEED)
        }
        //[location]
        this.initLocation()

    }

    override fun onStart() {
        super.onStart()
        this.checkNetStatus()
    }

    override fun onStop() {
        this.stopNetAlertToast()
        super.onStop()
    }

    override fun onDestroy() {
        // A request still waiting for its first fix is removed with the activity.
        stopLocationUpdates()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //localtion
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // 距離更新開始
                    locationUpdates()
                    // toast
                    val msg = getString(R.string.error_message_wait_location)
                    RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
                }

                // キャンセル
                Activity.RESULT_CANCELED -> {
                    // toast
                    val msg = getString(R.string.error_message_authority_location_android)
                    RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
                }
            }
        }
    }


    /**
     * createLocationRequest must run before buildLocationSettingsRequest, because the builder
     * reads mLocationRequest.
     */
    fun initLocation() {
        //位置情報取得関係
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        settingsClient = LocationServices.getSettingsClient(this)
        priority = 0

        createLocationCallback()
        createLocationRequest()
        buildLocationSettingsRequest()
    }

    /**
     * Creates a callback for receiving location events.
     */
    private fun createLocationCallback() {

        mLocationCallback = object : LocationCallback() {
            // Each result publishes at most one location and then removes the updates, even when
            // the result is null. This makes each request a single lookup.
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                if (locationResult != null) {
                    // retrieve location
                    val currentLocation = locationResult.lastLocation
                    // broad cast
                    if (currentLocation != null) {
                        // webview publish
                        val isStart = mTagNo == 0
                        // tagを送る
                        RxBus.publish(RxBusLocationDto("0", currentLocation.latitude.toString(), currentLocation.longitude.toString(), isStart))
                    }
                }
                // update stop
                stopLocationUpdates()
            }
        }
    }

    //Sets up the location request.
    private fun createLocationRequest() {
        // geting priority
        mLocationRequest = LocationRequest()
        if (mLocationRequest != null) {
            // Maps priority to accuracy. For example, 1 gives balanced power, and any value
            // outside 0 to 2 gives no power.
            when (priority) {
                0 -> mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                1 -> mLocationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                2 -> mLocationRequest!!.priority = LocationRequest.PRIORITY_LOW_POWER
                else -> {
                    mLocationRequest!!.priority = LocationRequest.PRIORITY_NO_POWER
                }
            }
            // update interval
            val interval: Long = 5000
            mLocationRequest!!.interval = interval

            // update interval
            val fastest_interval: Long = 2500
            mLocationRequest!!.fastestInterval = fastest_interval
        }
    }

    /**
     * buildLocationSettingsRequest
     */
    private fun buildLocationSettingsRequest() {
        // If mLocationRequest is null, locationSettingsRequest stays null.
        if (mLocationRequest != null) {
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest!!)
            locationSettingsRequest = builder.build()
        }
    }

    /**
     * Calls during the 3 s window are dropped. For example, a call at 0 s is accepted, one at 1 s
     * is ignored, and one at 3 s or later is accepted.
     */
    override fun startLocation(tagNo: Int) {
        //check multiple request
        if (this.isMultipleProhibitionLocation) {
            return
        }
        this.isMultipleProhibitionLocation = true
        //tag
        mTagNo = tagNo
        // location
        startLocationUpdates()
        // multiple request end.
        mHandler.postDelayed({ isMultipleProhibitionLocation = false }, 3000)
    }

    private fun startLocationUpdates() {
        if (settingsClient != null) {
            //check settings
            val task = settingsClient!!.checkLocationSettings(locationSettingsRequest)
            task.addOnSuccessListener(this){
                locationUpdates()
                //save
                PrefUserUtil.save(PrefUserUtil.UserConst.IS_LOCATION_DIALOG_HIDE, "0")
            }.addOnFailureListener(this){ e ->
                when (val statusCode = (e as ApiException).statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        //位置情報ダイアログ表示制御
                        if (PrefUserUtil.load(PrefUserUtil.UserConst.IS_LOCATION_DIALOG_HIDE) == "1") {
                            // 無理
                            RxBus.publish(RxBusLocationDto("0", "0", "0"))
                            val msg = getString(R.string.error_message_authority_location_android)
                            RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
                        } else {
                            //save
                            PrefUserUtil.save(PrefUserUtil.UserConst.IS_LOCATION_DIALOG_HIDE, "1")
                            try {
                                //If this method is called from an Activity, the Activity's onActivityResult() method will be called with the given requestCode.
                                (e as ResolvableApiException).startResolutionForResult(
                                    this@MainActivity,
                                    REQUEST_CHECK_SETTINGS
                                )
                                // The placeholder is published as soon as the dialog is launched,
                                // before the user answers. The outcome arrives in
                                // onActivityResult.
                                RxBus.publish(RxBusLocationDto("0", "0", "0"))
                            } catch (sie: IntentSender.SendIntentException) {
                                // 設定レイアウトを開けなかった場合
                                val msg = getString(R.string.error_message_authority_location_android)
                                RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
                                RxBus.publish(RxBusLocationDto("0", "0", "0"))
                            }

                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val msg = getString(R.string.error_message_authority_contact_app)
                        RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
                        RxBus.publish(RxBusLocationDto("-1", "", ""))
                        // This failure path clears the flag, so stopLocationUpdates does nothing
                        // afterwards.
                        requestingLocationUpdates = false
                    }
                }
            }


            // Set synchronously before either listener runs. As a result, onDestroy attempts
            // removal even if updates were never requested.
            requestingLocationUpdates = true
        }
    }

    /**
     * location update
     */
    @SuppressLint("MissingPermission")
    private fun locationUpdates() {
        // Returns without publishing anything when neither fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // status
        requestingLocationUpdates = true
        // requestLocationUpdates
        if (this.mFusedLocationClient != null) {
            // Looper.myLooper() delivers callbacks on the calling thread. That is the main thread
            // here, since the callers are activity-bound listeners and onActivityResult.
            this.mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
        }
        // toast
        val msg = getString(R.string.message_update_location)
        RxBus.publish(RxBusToastDto(msg, Toast.LENGTH_LONG))
    }

    /**
     * [stopLocationUpdates]位置情報更新の停止
     */
    private fun stopLocationUpdates() {
        // Removal is skipped when nothing is pending. The flag is cleared only after removal
        // completes.
        if (!requestingLocationUpdates) {
            return
        }
        if (this.mFusedLocationClient != null) {
            this.mFusedLocationClient!!.removeLocationUpdates(mLocationCallback).addOnCompleteListener {
                requestingLocationUpdates = false
            }
        }


    }


}
