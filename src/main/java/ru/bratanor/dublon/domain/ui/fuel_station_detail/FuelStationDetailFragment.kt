/*
 * Hosts the station detail screen: it reads the station id, address, api key and service from its
 * arguments, asks the view model to fetch the station, and shows its stages in a ViewPager2 that
 * holds one page, FirstStageFragment. The chosen column and fuel are stored here;
 * progressFirstStageStatus turns them into the activity title and nextStage moves the pager
 * forward.
 */
package ru.bratanor.dublon.domain.ui.fuel_station_detail

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter

import ru.bratanor.dublon.R
import ru.bratanor.dublon.databinding.FragmentFuelStationDetailBinding
import ru.bratanor.dublon.domain.models.ColumnInfoDomain
import ru.bratanor.dublon.domain.models.FuelInfoDomain

/**
 * Each of the four keys must be present as a string; a missing one throws NullPointerException
 * when args is first read.
 */
class FuelStationDetailFragmentArgs(bundle: Bundle) {
    val stationId = bundle.getString("stationId")!!
    val address = bundle.getString("address")!!
    val apiKey = bundle.getString("apiKey")!!
    val service = bundle.getString("service")!!
}

class FuelStationDetailFragment : Fragment(R.layout.fragment_fuel_station_detail) {

    /**
     * Lazy, so requireArguments runs only once the fragment is in use and its arguments have been
     * set.
     */
    val args by lazy { FuelStationDetailFragmentArgs(requireArguments()) }
    val viewModel by lazy { ViewModelProvider(this).get(FuelStationViewModel::class.java) }
    lateinit var binding: FragmentFuelStationDetailBinding
    val columns = mutableListOf<ColumnInfoDomain>()

    var selectedColumn: ColumnInfoDomain? = null
    var selectedFuel: FuelInfoDomain? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model survives recreation, so once a structure reply has been posted the
        // station is not fetched again.
        if (viewModel.stationStructure.value == null) viewModel.loadStation(args.stationId, args.apiKey, args.service)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentFuelStationDetailBinding(view)
        binding.stagesViewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 1
            override fun createFragment(position: Int) = FirstStageFragment.newInstance()
        }
    }

    fun progressFirstStageStatus() {
        // Example: column "1" and fuel "AI-95" give "1, AI-95"; with only a column the title is
        // "1", and with neither it is empty.
        activity?.title = listOfNotNull(selectedColumn?.columnNumber, selectedFuel?.name).joinToString(", ")
    }

    fun nextStage() {
        // With a single page ViewPager2 clamps the index to the last page, so this stays on page
        // 0.
        binding.stagesViewPager.currentItem++
    }
}
