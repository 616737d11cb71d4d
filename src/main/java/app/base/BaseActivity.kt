/*
 * Base activity that offers key events to t1_2 helpers before the platform's own dispatch.
 * dispatchKeyEvent passes the activity itself to t1_2.z, and a() gives callers the plain
 * superclass dispatch.
 */
package app.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.n0_2
import androidx.lifecycle.p_2
import androidx.lifecycle.w_2
import androidx.lifecycle.y_2
import ob.t1_2
import q0.l_2

abstract class BaseActivity : Activity(), w_2, l_2 {

    val lifecycleRegistry = y_2(this)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val decor = window.decorView
        // A true result from t1_2.y consumes the event, so t1_2.z and the superclass never see it.
        if (t1_2.y(decor, event)) return true
        return t1_2.z(this, decor, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val decor = window.decorView
        if (t1_2.y(decor, event)) return true
        return super.dispatchKeyShortcutEvent(event)
    }

    final override fun a(event: KeyEvent): Boolean {
        // Calling dispatchKeyEvent here instead would re-enter the override above.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        n0_2.b(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The lifecycle registry is moved to CREATED before the superclass saves state.
        lifecycleRegistry.g(p_2.CREATED)
        super.onSaveInstanceState(outState)
    }

    fun getAppContext(): Context {
        return applicationContext
    }
}
