/*
 * Column and fuel records for the UI; a fuel's price is nullable and can be changed in place.
 */
package ru.bratanor.dublon.domain.models

data class ColumnInfoDomain(val columnId: String, val columnNumber: String, val columnLocked: Boolean, val postpay: Boolean, val fuels: List<FuelInfoDomain>)

data class FuelInfoDomain(val id: String, val name: String, var price: String?)
