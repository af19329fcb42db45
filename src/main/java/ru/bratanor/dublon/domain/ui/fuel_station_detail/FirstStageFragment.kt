/*
 * Runs the first step of a fuel station flow, where the user picks a pump column and then a fuel
 * from two grid lists. Selection state, the column list, the view model and the navigation args
 * all live in the parent FuelStationDetailFragment, which this fragment reads and writes through
 * casts of parentFragment, so it only works when hosted there. Station structure responses rebuild
 * the parent's column list and reset the screen, and price responses write prices into those
 * columns and reset it again. Picking a column reloads the fuel grid and clears the fuel; picking
 * a fuel pings the column through the view model. The next button and pager swiping open only when
 * both are chosen.
 */
package ru.bratanor.dublon.domain.ui.fuel_station_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.yandex.metrica.YandexMetrica

import ru.bratanor.dublon.MainActivity
import ru.bratanor.dublon.R
import ru.bratanor.dublon.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.dublon.data.remote.models_fuels.FuelPriceFuelUp
import ru.bratanor.dublon.data.remote.models_fuels.findFuelById
import ru.bratanor.dublon.databinding.FragmentFuelStationDetailFirstStageBinding
import ru.bratanor.dublon.domain.adapters.ColumnFuelClickListener
import ru.bratanor.dublon.domain.adapters.ColumnsListAdapter
import ru.bratanor.dublon.domain.adapters.FuelsListAdapter
import ru.bratanor.dublon.domain.adapters.StationColumnItemListener
import ru.bratanor.dublon.domain.models.ColumnInfoDomain
import ru.bratanor.dublon.domain.models.FuelInfoDomain
import ru.bratanor.dublon.utils.killAuth

class FirstStageFragment : Fragment() {

    /**
     * Set in onCreateView; the adapters below are created in the setup methods and are read back
     * inside their own click listeners and in updateUIWithNewData.
     */
    private lateinit var binding: FragmentFuelStationDetailFirstStageBinding
    private lateinit var fuelsAdapter: FuelsListAdapter
    private lateinit var columnsAdapter: ColumnsListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFuelStationDetailFirstStageBinding.inflate(inflater, container, false)
        // The cast throws ClassCastException if this fragment is placed under any other parent
        // type.
        binding.address.text = (parentFragment as FuelStationDetailFragment).args.address

        binding.nextButton.setOnClickListener {
            (parentFragment as FuelStationDetailFragment).nextStage()
        }
        // Both adapters must exist before the observers are registered, because every structure or
        // price emission goes through updateUIWithNewData, which touches both lateinit adapters.
        setupFuelsRecycler()
        setupColumnsRecycler()
        // Sets the initial state from whatever the parent already holds. For example, with
        // selectedColumn set and selectedFuel null, the button is GONE and swiping is off.
        setNextButtonVisibility()

        observeStationStructureChange()
        observeStationFuelPriceChange()

        return binding.root
    }

    private fun setupFuelsRecycler() {
        binding.fuelRecycler.setHasFixedSize(true)
        binding.fuelRecycler.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // The highlight is moved by hand on the visible holders. The old holder is null when
        // nothing was selected or its row is off screen, and the safe calls then skip it.
        fuelsAdapter = FuelsListAdapter(ColumnFuelClickListener { fuel, position ->
            val old =
                fuelsAdapter.selectedItemPosition?.let { binding.fuelRecycler.findViewHolderForAdapterPosition(it) } as? FuelsListAdapter.FuelViewHolder
            val new =
                binding.fuelRecycler.findViewHolderForAdapterPosition(position) as? FuelsListAdapter.FuelViewHolder
            old?.binding?.root?.background = ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_bg)
            old?.binding?.fuelPrice?.setTextColor(ContextCompat.getColor(requireContext(), R.color.f_fuels_list_item_title))
            old?.binding?.fuelTitle?.setTextColor(ContextCompat.getColor(requireContext(), R.color.f_fuels_list_item_title))
            new?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)
            new?.binding?.fuelPrice?.setTextColor(ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title_selected
                )
            )
            new?.binding?.fuelTitle?.setTextColor(ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title_selected
                )
            )
            // Stored after restyling so the next click knows which row to restore.
            fuelsAdapter.selectedItemPosition = position

            (parentFragment as FuelStationDetailFragment).selectedFuel = fuel

            val column = (parentFragment as FuelStationDetailFragment).selectedColumn
            val stationViewModel = (parentFragment as FuelStationDetailFragment).viewModel

            // Skipped when no column is stored in the parent. The parent then keeps the fuel but
            // no ping is sent.
            if (column != null) {
                stationViewModel.pingColumn(
                    (parentFragment as FuelStationDetailFragment).args.stationId,
                    column.columnId,
                    fuel.id,
                    (parentFragment as FuelStationDetailFragment).args.apiKey,
                    (parentFragment as FuelStationDetailFragment).args.service
                )
            }



            // Both values are now re-read from the parent, so the button appears as soon as a fuel
            // is tapped under a chosen column.
            setNextButtonVisibility()
            (parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
        })
        binding.fuelRecycler.adapter = fuelsAdapter
        binding.columnRecycler.isNestedScrollingEnabled = false
    }

    private fun setupColumnsRecycler() {
        binding.columnRecycler.setHasFixedSize(true)
        binding.columnRecycler.layoutManager = GridLayoutManager(requireContext(), 5, GridLayoutManager.VERTICAL, false)
        // Choosing a column invalidates any earlier fuel choice, because the fuel grid is refilled
        // with that column's fuels.
        columnsAdapter = ColumnsListAdapter(StationColumnItemListener { column, position ->
            val old =
                columnsAdapter.selectedPosition?.let { binding.columnRecycler.findViewHolderForAdapterPosition(it) } as? ColumnsListAdapter.ColumnViewHolder
            val new =
                binding.columnRecycler.findViewHolderForAdapterPosition(position) as? ColumnsListAdapter.ColumnViewHolder
            old?.binding?.root?.background = ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_bg)
            old?.binding?.columnNumber?.setTextColor(ContextCompat.getColor(requireContext(), R.color.f_columns_list_item_title))
            new?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)
            new?.binding?.columnNumber?.setTextColor(ContextCompat.getColor(
                    requireContext(),
                    R.color.f_columns_list_item_title_selected
                )
            )

            showFuelRelatedViews()

            // The old fuel position is cleared so the fuel listener will not try to restore a row
            // from another column.
            fuelsAdapter.selectedItemPosition = null
            // Submitting null first empties the list, so the new column's fuels are bound from
            // scratch rather than diffed against the previous column's rows.
            fuelsAdapter.submitList(null)
            fuelsAdapter.submitList(column.fuels)
            columnsAdapter.selectedPosition = position

            // The fuel views may have just turned from GONE to VISIBLE, so layout is requested
            // again.
            binding.fuelLabel.requestLayout()
            binding.fuelLabel.invalidate()
            binding.fuelRecycler.requestLayout()
            binding.fuelRecycler.invalidate()

            (parentFragment as FuelStationDetailFragment).selectedFuel = null
            (parentFragment as FuelStationDetailFragment).selectedColumn = column

            setNextButtonVisibility()
            (parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
        })

        binding.columnRecycler.adapter = columnsAdapter
        binding.columnRecycler.isNestedScrollingEnabled = false
    }

    private fun setNextButtonVisibility() {
        val column = (parentFragment as FuelStationDetailFragment).selectedColumn
        val fuel = (parentFragment as FuelStationDetailFragment).selectedFuel

        // Visible only when both selections are non-null; in every other case it is GONE.
        binding.nextButton.visibility = if (fuel != null && column != null) View.VISIBLE else View.GONE
        // Swiping to the next stage is allowed only once both a column and a fuel are chosen
        (parentFragment as FuelStationDetailFragment).binding.stagesViewPager.isUserInputEnabled =
            fuel != null && column != null
    }

    private fun showFuelRelatedViews() {
        binding.fuelLabel.visibility = View.VISIBLE
        binding.fuelRecycler.visibility = View.VISIBLE
    }

    private fun hideFuelRelatedViews() {
        binding.fuelLabel.visibility = View.GONE
        binding.fuelRecycler.visibility = View.GONE
    }

    /**
     * Only a 200 code with a non-null list is used. Any other response leaves the columns and the
     * screen unchanged.
     */
    private fun observeStationStructureChange() {
        val stationViewModel = (parentFragment as FuelStationDetailFragment).viewModel

        stationViewModel.stationStructure.observe(viewLifecycleOwner) {
            it?.let { response ->
                val structure = response.response as List<ColumnInfoBenzuber>?
                if (structure != null && response.code == 200) {
                    (parentFragment as FuelStationDetailFragment).columns.clear()
                    // Column id, column number and each product price are converted to strings for
                    // the domain models. The products keep their order inside each column.
                    structure.forEach { column ->
                        (parentFragment as FuelStationDetailFragment).columns.add(
                            ColumnInfoDomain(column.columnId.toString(),
                                column.columnNumber.toString(),
                                column.columnLocked,
                                column.postpay,
                                column.products.map { fuel ->
                                    FuelInfoDomain(fuel.productId, fuel.productName, fuel.productPrice.toString())
                                })
                        )
                    }
                    updateUIWithNewData((parentFragment as FuelStationDetailFragment).columns)
                }
            }
        }
    }

    /**
     * Fully resets the screen: both selections are cleared and the fuel grid is hidden until a
     * column is tapped again. Because price updates also call this, a price refresh drops the
     * user's current choice.
     */
    private fun updateUIWithNewData(data: MutableList<ColumnInfoDomain>) {

        (parentFragment as FuelStationDetailFragment).selectedFuel = null
        (parentFragment as FuelStationDetailFragment).selectedColumn = null
        columnsAdapter.selectedPosition = null
        fuelsAdapter.selectedItemPosition = null

        // As with the fuel grid, null is submitted first so the columns rebind even when the same
        // list instance comes back.
        fuelsAdapter.submitList(null)
        columnsAdapter.submitList(null)
        columnsAdapter.submitList(data)
        binding.columnRecycler.requestLayout()
        binding.columnRecycler.invalidate()
        hideFuelRelatedViews()
        setNextButtonVisibility()
    }

    private fun observeStationFuelPriceChange() {
        val stationViewModel = (parentFragment as FuelStationDetailFragment).viewModel

        // A 401 code logs the user out. Only a 200 code with a non-null list updates prices; other
        // codes are ignored.
        stationViewModel.stationFuelPrices.observe(viewLifecycleOwner) {
            it?.let { response ->
                if (response.code == 401) {
                    // killAuth receives this private "preferences" store.
                    val sharedPref = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    Toast.makeText(requireContext(), getString(R.string.kill_auth_toast), Toast.LENGTH_SHORT).show()
                    YandexMetrica.reportEvent(getString(R.string.kill_auth_toast))

                    killAuth(sharedPref)

                    // After the auth reset, MainActivity is started and the current activity
                    // finished, so the back button does not return here.
                    startActivity(
                        Intent(
                            requireContext(),
                            MainActivity::class.java
                        )
                    )
                    requireActivity().finish()
                } else {
                    // Each fuel's price is looked up by id in the response. A fuel with no match
                    // gets a null price instead of keeping its old one.
                    val prices = response.response as List<FuelPriceFuelUp>?
                    if (prices != null && response.code == 200) {
                        (parentFragment as FuelStationDetailFragment).columns.forEach { column ->
                            column.fuels.forEach { fuel ->
                                fuel.price = prices.findFuelById(fuel.id)?.price
                            }
                        }

                        updateUIWithNewData((parentFragment as FuelStationDetailFragment).columns)
                    }
                }
            }
        }
    }

    /**
     * Takes no arguments, because all the data this fragment needs comes from the parent fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance() = FirstStageFragment()
    }
}
