/*
 * Shapes of the server's station structure and price replies as Gson parses them, plus a price
 * lookup by fuel id.
 */
package ru.bratanor.dublon.data.remote.models_fuels

data class ColumnInfoBenzuber(val columnId: Int, val columnNumber: Int, val columnLocked: Boolean, val postpay: Boolean, val products: List<ProductBenzuber>)

data class ProductBenzuber(val productId: String, val productName: String, val productPrice: Double)

data class FuelPriceFuelUp(val id: String, val price: String)

/**
 * Gives the first entry whose id matches, or null when none does.
 */
fun List<FuelPriceFuelUp>.findFuelById(id: String) = find { it.id == id }
