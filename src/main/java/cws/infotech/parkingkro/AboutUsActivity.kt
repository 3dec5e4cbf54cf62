/*
 * Shows a static About Us screen: it fills the shared title view from the about_us string and
 * closes when the back arrow is tapped.
 */
package cws.infotech.parkingkro

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView

class AboutUsActivity : AppCompatActivity() {
    lateinit var back_img: ImageView
    lateinit var title: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        inIt()
    }

    private fun inIt() {
        back_img = findViewById(R.id.back_img)
        title = findViewById(R.id.title)
        title!!.setText(getString(R.string.about_us))
        // Finishing pops this screen off the back stack, so the user returns to the screen that
        // opened it.
        back_img.setOnClickListener { finish() }

    }
}
