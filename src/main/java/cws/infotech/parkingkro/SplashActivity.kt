/*
 * Shows a splash layout for a fixed delay, then opens MainActivity if the stored login flag is
 * set, or Login otherwise, and closes itself.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import cws.infotech.parkingkro.Utils.MySharedPrefrences

class SplashActivity : AppCompatActivity() {
    lateinit var handler: Handler
    /**
     * The delay is in milliseconds, so 2000 gives a two-second splash.
     */
    var timeInMilliSec: Long = 2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The flag is read when the delay ends, not at creation. The device-registration
                // success path in RecreatePasswordActivity sets it to true.
                var userIsLogIn = MySharedPrefrences.getUserIsLogIn("LogInKey", false)
                if (userIsLogIn) {
                    var intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    var intent = Intent(this@SplashActivity, Login::class.java)
                    startActivity(intent)
                }
                finish()
            }
        }, timeInMilliSec)
    }

    override fun onDestroy() {
        // Back during the delay leaves the app, so the next screen no longer opens.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
