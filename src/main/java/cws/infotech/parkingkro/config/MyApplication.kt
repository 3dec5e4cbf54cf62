/*
 * Sets up process-wide services at startup and hands them to the rest of the app. onCreate stores
 * this instance in the companion's parkingKro, sets the environment to PRODUCTION and starts
 * Mobile Ads with the app id from resources. Both addToRequestQueue overloads feed one lazily
 * created Volley RequestQueue. The ImageLoader is built on that same queue with an LruBitmapCache.
 */
package cws.infotech.parkingkro.config

import android.app.Application
import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyLog
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AppEnvironment
import cws.infotech.parkingkro.volley.LruBitmapCache

class MyApplication : Application() {
    private var mRequestQueue:RequestQueue?=null
    private var mImageLoader: ImageLoader? = null
    /**
     * Set in onCreate, so reading it through getAppEnvironment before then throws.
     */
    lateinit internal var appEnvironment: AppEnvironment

    fun getAppEnvironment(): AppEnvironment {
        return appEnvironment
    }

    fun setAppEnvironment(appEnvironment: AppEnvironment) {
        this.appEnvironment = appEnvironment
    }

    override fun onCreate() {
        super.onCreate()
        parkingKro = this

        //Set the environment
        this.appEnvironment = AppEnvironment.PRODUCTION

        MobileAds.initialize(this, getString(R.string.admob_app_id))
    }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // An empty tag falls back to TAG, so every request carries a tag that Volley's
        // cancelAll(tag) can match.
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        VolleyLog.d("Adding request to queue: %s", req.url)
        getRequestQueue().add(req)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = TAG
        getRequestQueue().add(req)
    }

    /**
     * Created from applicationContext on the first call, then reused by every later request and by
     * imageLoader.
     */
    fun getRequestQueue(): RequestQueue {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(applicationContext)
        }

        return mRequestQueue!!
    }

    /*This is for Image Loading*/
    val imageLoader: ImageLoader get() {
        // Called for its side effect so that mRequestQueue is non-null when it is passed to
        // ImageLoader.
        getRequestQueue()
        if (mImageLoader == null) {
            mImageLoader = ImageLoader(mRequestQueue, LruBitmapCache())
        }
        return mImageLoader!!
    }

    fun getBaseAPIUrl(): String {
        // The system property "parkingkro.api.url" points the app at another backend (e.g. the local stand-in).
        return System.getProperty("parkingkro.api.url", "https://www.appserver.example/admin/api/V1")
    }

    companion object {
        /*For tag settings*/
        val TAG = MyApplication::class.java.simpleName
        /*This is for queue settings*/
        private var mRequestQueue: RequestQueue?=null
        /*For single ton settings*/
        var parkingKro: MyApplication? = null

        /**
         * Returns null until onCreate has run.
         */
        fun getApplicationInstance(): MyApplication? {
            return parkingKro
        }
    }
}
