/*
 * Two RecyclerView list adapters, one for fuels and one for columns, that draw domain items and
 * report each tap, with the tapped item and its current adapter position, to a listener supplied
 * by the caller. Both diff new lists with SameItemCallback, which uses equals for both identity
 * and contents, so an item counts as the same only when every field matches; a fuel whose price
 * changed looks like one item removed and another inserted rather than one item updated.
 */
package ru.bratanor.dublon.domain.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.bratanor.dublon.R
import ru.bratanor.dublon.databinding.ColumnsListItemBinding
import ru.bratanor.dublon.databinding.FuelsListItemBinding
import ru.bratanor.dublon.domain.models.ColumnInfoDomain
import ru.bratanor.dublon.domain.models.FuelInfoDomain

class SameItemCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

fun interface ColumnFuelClickListener { fun onClick(fuel: FuelInfoDomain, position: Int) }

fun interface StationColumnItemListener { fun onClick(column: ColumnInfoDomain, position: Int) }

class FuelsListAdapter(private val listener: ColumnFuelClickListener) :
    ListAdapter<FuelInfoDomain, FuelsListAdapter.FuelViewHolder>(SameItemCallback()) {

    var selectedItemPosition: Int? = null

    class FuelViewHolder(val binding: FuelsListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FuelViewHolder(FuelsListItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.fuels_list_item, parent, false)))

    override fun onBindViewHolder(holder: FuelViewHolder, position: Int) = with(holder.binding) {
        /**
         * The row look is reapplied on each bind, so a recycled holder always shows the default
         * background and colours.
         */
        root.setBackgroundResource(R.drawable.f_fuels_list_item_row_bg)
        fuelTitle.setTextColor(root.context.getColor(R.color.f_fuels_list_item_title))
        /**
         * The price reuses the title's colour list, so both texts share one colour.
         */
        fuelPrice.setTextColor(fuelTitle.textColors)
        fuelTitle.text = getItem(position).name
        /**
         * The price may be null, and a TextView shows null text as empty.
         */
        fuelPrice.text = getItem(position).price
        /**
         * The position is read at click time rather than captured at bind time, so a holder that
         * moved after list changes reports the item it now shows.
         */
        root.setOnClickListener { holder.bindingAdapterPosition.let { listener.onClick(getItem(it), it) } }
    }
}

class ColumnsListAdapter(private val listener: StationColumnItemListener) :
    ListAdapter<ColumnInfoDomain, ColumnsListAdapter.ColumnViewHolder>(SameItemCallback()) {

    var selectedPosition: Int? = null

    class ColumnViewHolder(val binding: ColumnsListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ColumnViewHolder(ColumnsListItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.columns_list_item, parent, false)))

    override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) = with(holder.binding) {
        root.setBackgroundResource(R.drawable.f_fuels_list_item_row_bg)
        columnNumber.setTextColor(root.context.getColor(R.color.f_columns_list_item_title))
        columnNumber.text = getItem(position).columnNumber
        /**
         * Like the fuel rows, the position is taken when the click happens, not when the row was
         * bound.
         */
        root.setOnClickListener { holder.bindingAdapterPosition.let { listener.onClick(getItem(it), it) } }
    }
}
