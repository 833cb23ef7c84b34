/*
 * Checks what Robolectric's application start sets up: the application class, a notification
 * channel under GartaRelApp.CHANNEL_ID and the English label of VideoQuality.HIGH. It also checks
 * that VideoViewModelFactory rejects a ViewModel class it does not build.
 */
package com.gartarel

import android.app.NotificationManager
import androidx.lifecycle.ViewModel
import com.gartarel.data.model.VideoQuality
import com.gartarel.ui.viewmodel.VideoViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Exists only to be handed to the factory in factoryRefusesAnotherViewModel.
     */
    class OtherViewModel : ViewModel()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsAsTheManifestSays() {
        assertTrue(app is GartaRelApp)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(GartaRelApp.CHANNEL_ID))
        assertEquals("High quality", app.getString(VideoQuality.HIGH.stringResId))
    }

    @Test(expected = IllegalArgumentException::class)
    fun factoryRefusesAnotherViewModel() {
        VideoViewModelFactory(app).create(OtherViewModel::class.java)
    }
}
