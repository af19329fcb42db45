/*
 * Fetches a station's structure and prices from the configured API on a background thread and
 * posts each reply, its HTTP code plus parsed body, to LiveData; it also sends a ping naming a
 * chosen column and fuel. Every request goes through get, which sends the api key as a header and
 * parses JSON with Gson only on HTTP 200 when a target type is given.
 */
package ru.bratanor.dublon.domain.ui.fuel_station_detail

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

import ru.bratanor.dublon.R
import ru.bratanor.dublon.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.dublon.data.remote.models_fuels.FuelPriceFuelUp

/**
 * response is null unless the code is 200 and a type was asked for; otherwise it holds the list
 * Gson parsed.
 */
data class ApiResponse(val code: Int, val response: Any?)

class FuelStationViewModel(application: Application) : AndroidViewModel(application) {

    val stationStructure = MutableLiveData<ApiResponse>()
    val stationFuelPrices = MutableLiveData<ApiResponse>()
    private val apiUrl = application.getString(R.string.api_url)

    /**
     * Both requests run one after the other on the same new thread, so the structure reply is
     * posted before the prices reply.
     */
    fun loadStation(stationId: String, apiKey: String, service: String) = thread {
        stationStructure.postValue(get("$service/$stationId/structure", apiKey, object : TypeToken<List<ColumnInfoBenzuber>>() {}))
        stationFuelPrices.postValue(get("$service/$stationId/prices", apiKey, object : TypeToken<List<FuelPriceFuelUp>>() {}))
    }

    /**
     * The ping's reply is discarded; only the request reaching the server matters.
     */
    fun pingColumn(stationId: String, columnId: String, fuelId: String, apiKey: String, service: String) = thread {
        get("$service/$stationId/ping?column=$columnId&fuel=$fuelId", apiKey, null)
    }

    // -1 when no reply comes or it breaks off
    private fun get(path: String, apiKey: String, type: TypeToken<*>?): ApiResponse = try {
        val connection = URL(apiUrl + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("apiKey", apiKey)
        // Reading responseCode sends the request; any code other than 200, or a null type, skips
        // reading the body.
        val body = if (connection.responseCode == 200 && type != null)
            // Gson builds the list with the element class named by the TypeToken, and use closes
            // the stream afterwards.
            connection.inputStream.reader().use { Gson().fromJson<Any>(it.readText(), type.type) } else null
        ApiResponse(connection.responseCode, body)
    } catch (e: IOException) {
        ApiResponse(-1, null)
    }
}
