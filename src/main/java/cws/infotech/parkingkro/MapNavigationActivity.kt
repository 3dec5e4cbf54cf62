/*
 * Shows map directions in a WebView, from the device's current location (or fixed coordinates when
 * none is known) to a destination string passed in the intent.
 */
package cws.infotech.parkingkro

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import cws.infotech.parkingkro.fragment.HomeFragment

class MapNavigationActivity : AppCompatActivity() {
    var jobDestination: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_navigation)

        jobDestination = intent.getStringExtra("job_destination")
        mapview = findViewById(R.id.mapview) as WebView

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mapview.setWebViewClient(WebViewClient())
        mapview.getSettings().setJavaScriptEnabled(true)

        // Commas are left unescaped while other reserved characters are percent-encoded, so "Main
        // St, Town" becomes "Main%20St,%20Town".
        val encodedDestination = Uri.encode(jobDestination, ",")
        val currentLoc = HomeFragment.getCurrentLocation()
        if (currentLoc != null) {
            mapview.loadUrl("https://maps.google.com/maps?saddr=" + currentLoc.getLatitude() + "," + currentLoc.getLongitude() + "&daddr=" + encodedDestination)
        } else {
            // Used when HomeFragment has no current location, so the route still has a start
            // point.
            mapview.loadUrl("https://maps.google.com/maps?saddr=" + "28.538920" + "," + "77.331347" + "&daddr=" + encodedDestination)
        }

        mapview.visibility = View.VISIBLE
    }

    lateinit var mapview: WebView
}
