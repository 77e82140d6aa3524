/*
 * Checks BillingRepository and LicenseViewModel together where no billing service exists: the
 * repository's state becomes Invalid with BillingUnavailable, the view model shows Locked with
 * that same issue, and neither rechecking nor subscribing gets past it.
 */
package si.garleno.picktolight.data.repository

import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import si.garleno.picktolight.viewmodel.LicenseState
import si.garleno.picktolight.viewmodel.LicenseViewModel

/** No Play Store runs under Robolectric: billing is unavailable, so the licence stays locked. */
@RunWith(AndroidJUnit4::class)
class BillingRepositoryTest {
    @Test
    fun locksWithBillingUnavailableAndSubscribeReportsNotReady() {
        val repository = BillingRepository(ApplicationProvider.getApplicationContext())
        val viewModel = LicenseViewModel(repository)
        // Billing callbacks are delivered through the main looper; idling it lets the repository
        // and the view model settle before their state is read.
        shadowOf(getMainLooper()).idle()
        val issue = (repository.state.value as LicenseCheckResult.Invalid).issue
        assertTrue(issue is LicenseIssue.BillingUnavailable)
        assertEquals(LicenseState.Locked(issue), viewModel.state.value)

        // Rechecking cannot succeed here, so the state stays Locked with the same issue.
        viewModel.recheck()
        shadowOf(getMainLooper()).idle()
        assertEquals(LicenseState.Locked(issue), viewModel.state.value)

        // subscribe takes an Activity; setup() runs this one through create, start and resume.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val issues = mutableListOf<LicenseIssue>()
        viewModel.subscribe(activity) { issues += it }
        shadowOf(getMainLooper()).idle()
        // The failure reaches the callback once, as BillingNotReady rather than
        // BillingUnavailable.
        assertEquals(listOf(LicenseIssue.BillingNotReady), issues)
    }
}
