package com.renvalor.debridxtreamiptv.ui.licensing

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.u0_2
import activation.ActivationUpdater
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import h.h_2
import tl.e0_2
import util.CoroutineUtils

class ActivationActivity : h_2() {

    lateinit var manager: LicenseManager
    var activationStarted = false

    override fun onCreate(bundle: Bundle?) {
        CoroutineUtils.prepareActivity(this)

        super.onCreate(bundle)
        setContentView(R.layout.activity_activation)

        // The lateinit manager has to be set before any use below; reading it earlier throws.
        manager = LicenseManager.lock.getInstance(this)

        val codeTxt     = findViewById<TextView>(R.id.tv_activation_code)
        val mainTxt     = findViewById<TextView>(R.id.tv_activation_status)
        val subTxt      = findViewById<TextView>(R.id.tv_activation_title)
        val instructTxt = findViewById<TextView>(R.id.tv_activation_device)
        val retryBtn    = findViewById<Button>(R.id.btn_activation_retry)

        codeTxt.text     = manager.activationCode
        instructTxt.text = getString(R.string.f_support_id, manager.installId)

        retryBtn.setOnClickListener { mainTxt.text = "Checking…" }
        // Posted so focus is requested after the first layout pass, once the button is attached.
        retryBtn.post { retryBtn.requestFocus() }

        manager.startListening()

        e0_2.w(u0_2.d(this), null, null, ActivationUpdater(this, mainTxt, subTxt, null, 1), 3)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
