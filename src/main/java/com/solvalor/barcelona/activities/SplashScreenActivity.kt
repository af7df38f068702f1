/*
 * Shows the logo, tinted against a solid background, for three seconds and then closes itself with
 * finish(). onCreate picks the colours from the stored DARK_MODE preference.
 * onConfigurationChanged repaints with the same two colour schemes when the system night mode
 * changes. Both methods use the imageView and rootView fields that onCreate binds.
 */
package com.solvalor.barcelona.activities

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ImageViewCompat

import com.solvalor.barcelona.BarcelonaApplication
import com.solvalor.barcelona.R
import com.solvalor.barcelona.propertyManager.ColorRef

@Suppress("DEPRECATION")
class SplashScreenActivity : AppCompatActivity() {

    var sharedPreferences: SharedPreferences? = null
    var imageView: ImageView? = null
    var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication())

        imageView = findViewById(R.id.logo_splashscreen)
        rootView = findViewById(R.id.root_view)
        // DARK_MODE defaults to false when the key is absent, so without a stored value the
        // ColorRef light scheme is applied.
        if (sharedPreferences?.getBoolean("DARK_MODE", false)!!) {
            this.imageView!!.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(Color.WHITE)) }
            rootView?.setBackgroundColor(Color.BLACK)
        } else {
            this.imageView!!.let {
                ImageViewCompat.setImageTintList(
                    it, ColorStateList.valueOf(
                        ColorRef.NAVIGATION_BAR_TINT.get()
                    )
                )
            }
            rootView?.setBackgroundColor(ColorRef.PRIMARY.get())
        }

        // Each tick, once per 1000 ms, is ignored; only onFinish acts, closing the activity after
        // 3000 ms.
        object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // do nothing on tick
            }

            override fun onFinish() {
                this@SplashScreenActivity.finish()
            }
        }.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Masking uiMode keeps only the night bits, so other uiMode flags don't affect the match;
        // UI_MODE_NIGHT_UNDEFINED matches neither branch and leaves the current colours as they
        // are.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                // The !! relies on onCreate having bound imageView before any configuration change
                // arrives.
                this.imageView!!.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(Color.WHITE)) }
                rootView?.setBackgroundColor(Color.BLACK)
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                this.imageView!!.let {
                    ImageViewCompat.setImageTintList(
                        it, ColorStateList.valueOf(
                            ColorRef.NAVIGATION_BAR_TINT.get()
                        )
                    )
                }
                rootView?.setBackgroundColor(ColorRef.PRIMARY.get())
            }
        }
    }
}
