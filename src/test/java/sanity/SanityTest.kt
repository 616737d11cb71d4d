package sanity

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SanityTest {
    @Test
    fun resources() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        assertEquals("DebridXtream", a.getString(com.debridxtream.tv.R.string.app_name))
    }
}
