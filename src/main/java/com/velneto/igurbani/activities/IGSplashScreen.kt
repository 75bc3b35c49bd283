package com.velneto.igurbani.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.velneto.igurbani.R

class IGSplashScreen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val display = windowManager.defaultDisplay

        // Retrieve screen width and height
        val size = Point()
        display.getSize(size)

        val logoImageView = findViewById<ImageView>(R.id.logo_imageView)
        // Logo height is half the screen height in pixels, e.g. 1920 gives 960. It is set before
        // the first layout pass, so no requestLayout is needed.
        logoImageView.layoutParams.height = size.y / 2


        // Set a slight pause before showing the app
        Handler().postDelayed({
            // Intent to start the main app
            val mainAppIntent = Intent(
                this@IGSplashScreen,
                IGMainActivity::class.java
            )

            // finish() then takes the splash off the back stack, so Back never returns to it.
            startActivity(mainAppIntent)

            // Close the splash screen activity
            finish()
        }, SPLASH_TIME_OUT.toLong())
    }

    companion object {
        // Splash screen timer
        private const val SPLASH_TIME_OUT = 1500
    }
}
