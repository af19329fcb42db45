/*
 * Starts metrics reporting, then, on a fresh start with a stored api key, adds the station detail
 * fragment over the whole content area, passing it the launching intent's extras plus that key as
 * arguments.
 */
package ru.bratanor.dublon

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import ru.bratanor.dublon.domain.ui.fuel_station_detail.FuelStationDetailFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        YandexMetrica.activate(applicationContext, YandexMetricaConfig.newConfigBuilder(getString(R.string.metrica_api_key)).build())

        val apiKey = getSharedPreferences("preferences", MODE_PRIVATE).getString("apiKey", null)
        // Skipped on recreation because the fragment manager restores the fragment itself; with no
        // stored key nothing is added.
        if (savedInstanceState == null && apiKey != null) {
            val station = Bundle(intent.extras).apply { putString("apiKey", apiKey) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, FuelStationDetailFragment().apply { arguments = station }).commit()
        }
    }
}
