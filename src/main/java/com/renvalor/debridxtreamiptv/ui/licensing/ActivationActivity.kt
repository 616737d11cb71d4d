/*
 * Shows a device activation screen: the license manager's activation code and install id fill the
 * text views, the manager starts listening, and an ActivationUpdater coroutine gets the status and
 * title views to update. A retry button starts the listening again from scratch.
 */
package com.renvalor.debridxtreamiptv.ui.licensing

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import activation.ActivationUpdater
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch

class ActivationActivity : AppCompatActivity() {

    lateinit var manager: LicenseManager
    var activationStarted = false

    override fun onCreate(bundle: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(bundle)
        setContentView(R.layout.activity_activation)

        manager = LicenseManager.getInstance(this)

        val codeTxt     = findViewById<TextView>(R.id.tv_activation_code)
        val mainTxt     = findViewById<TextView>(R.id.tv_activation_status)
        val subTxt      = findViewById<TextView>(R.id.tv_activation_title)
        val instructTxt = findViewById<TextView>(R.id.tv_activation_device)
        val retryBtn    = findViewById<Button>(R.id.btn_activation_retry)

        codeTxt.text     = manager.activationCode
        instructTxt.text = getString(R.string.f_support_id, manager.installId)

        // Retry drops the current listeners and checks again (the steps of ClickDispatcher kind 7).
        retryBtn.setOnClickListener {
            mainTxt.text = getString(R.string.c_checking)
            // Both registrations are removed and cleared before startListening runs again, so the
            // listeners from the earlier call are no longer kept.
            manager.licenseRegistration?.remove()
            manager.licenseRegistration = null
            manager.configRegistration?.remove()
            manager.configRegistration = null
            manager.startListening()
        }
        // Posted so the focus request runs after this onCreate pass finishes, leaving retry
        // focused for D-pad input.
        retryBtn.post { retryBtn.requestFocus() }

        manager.startListening()

        // lifecycleScope cancels this updater when the activity is destroyed.
        lifecycleScope.launch(block = ActivationUpdater(this, mainTxt, subTxt))
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
