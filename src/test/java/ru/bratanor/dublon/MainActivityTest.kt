/*
 * Robolectric tests that launch MainActivity with a station intent and a stored api key against a
 * local StationServer, then poll the main looper until background replies arrive. They cover
 * picking a column and then a fuel, with its ping and title, sign-out and restart on a rejected
 * key, and reloading after restored state plus code -1 once the server is gone.
 */
package ru.bratanor.dublon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.bratanor.dublon.domain.adapters.FuelsListAdapter.FuelViewHolder
import ru.bratanor.dublon.domain.ui.fuel_station_detail.FuelStationDetailFragment
import ru.bratanor.dublon.stubs.StationServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Only good-key is accepted; a request with any other key gets 401.
     */
    private val server = StationServer(setOf("good-key"))
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    @After
    fun stopServer() = server.stop()

    /**
     * The key is committed synchronously before setup runs, because onCreate reads it from
     * preferences.
     */
    private fun open(apiKey: String, saved: Bundle? = null) = Robolectric.buildActivity(MainActivity::class.java,
        Intent().putExtra("stationId", "7").putExtra("address", "Lenina 1").putExtra("service", "benzuber"))
        .also { preferences.edit().putString("apiKey", apiKey).commit() }.run { saved?.let { setup(it) } ?: setup() }

    private fun MainActivity.station() = supportFragmentManager.fragments.single() as FuelStationDetailFragment

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), running queued main-thread work each round
     * so posted LiveData values and layouts land; returns the first non-null result or throws.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun goodKeyShowsColumnsWithPricedFuelsAndPingsTheChoice() {
        val activity = open("good-key").get()
        val prices = activity.station().viewModel.stationFuelPrices
        assertEquals("Lenina 1", activity.findViewById<TextView>(R.id.address)!!.text)

        // Waits for prices, which are posted after the structure, so both replies are in before
        // the first column is tapped.
        await { prices.value?.let { activity.findViewById<RecyclerView>(R.id.column_recycler)!!.findViewHolderForAdapterPosition(0) } }
            .itemView.performClick()

        // Position 1 is the second fuel of the tapped column, expected to read AI-95 at 56.90.
        val fuel = await { activity.findViewById<RecyclerView>(R.id.fuel_recycler)!!.findViewHolderForAdapterPosition(1) as FuelViewHolder? }
        assertEquals("AI-95 56.90", "${fuel.binding.fuelTitle.text} ${fuel.binding.fuelPrice.text}")
        fuel.itemView.performClick()

        // The ping runs on its own thread, so the server may record it only after the click
        // returns.
        assertEquals("/benzuber/7/ping?column=11&fuel=a95", await { server.pings.firstOrNull() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.next_button)!!.visibility)
        assertEquals("1, AI-95", activity.title)
    }

    @Test
    fun rejectedKeySignsOutAndRestarts() {
        val activity = open("old-key").get()
        assertEquals(MainActivity::class.java.name, await { shadowOf(activity).nextStartedActivity }.component!!.className)
        assertTrue(activity.isFinishing)
        assertNull(preferences.getString("apiKey", null))
        assertEquals(app.getString(R.string.kill_auth_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restoredStationReloadsAndUnreachableGivesMinusOne() {
        // One activity's state is saved and fed to a second launch; the new activity has a fresh
        // view model, so the station is fetched again.
        val saved = Bundle().also { open("good-key").saveInstanceState(it) }
        val restored = open("good-key", saved).get().station().viewModel.stationStructure
        assertEquals(200, await { restored.value }.code)
        // Once stopped, connections to port 8080 fail, so get reports -1.
        server.stop()
        val unreachable = open("good-key").get().station().viewModel.stationStructure
        assertEquals(-1, await { unreachable.value }.code)
    }
}
