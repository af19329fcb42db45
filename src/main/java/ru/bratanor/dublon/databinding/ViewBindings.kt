/*
 * Hand-written holders that look up each child of an inflated layout once, by id, so callers use
 * typed fields instead of calling findViewById.
 */
package ru.bratanor.dublon.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import ru.bratanor.dublon.R

class FragmentFuelStationDetailFirstStageBinding(val root: View) {
    /**
     * The !! makes construction fail at once if the layout lacks this id, rather than on first
     * use.
     */
    val address: TextView = root.findViewById(R.id.address)!!
    val columnRecycler: RecyclerView = root.findViewById(R.id.column_recycler)!!
    val fuelLabel: TextView = root.findViewById(R.id.fuel_label)!!
    val fuelRecycler: RecyclerView = root.findViewById(R.id.fuel_recycler)!!
    val nextButton: Button = root.findViewById(R.id.next_button)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentFuelStationDetailFirstStageBinding(
            inflater.inflate(R.layout.fragment_fuel_station_detail_first_stage, parent, attachToParent))
    }
}

class FragmentFuelStationDetailBinding(val root: View) {
    /**
     * The layout's root must itself be a ViewPager2; any other root throws ClassCastException
     * here.
     */
    val stagesViewPager = root as ViewPager2
}

class FuelsListItemBinding(val root: View) {
    val fuelTitle: TextView = root.findViewById(R.id.fuel_title)!!
    val fuelPrice: TextView = root.findViewById(R.id.fuel_price)!!
}

class ColumnsListItemBinding(val root: View) {
    /**
     * The item layout's root view is the TextView itself.
     */
    val columnNumber = root as TextView
}
