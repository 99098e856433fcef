/*
 * Converts between scale floats and whole percentages, e.g. 1.25 gives 125.
 */
package com.dallanor.anyfontsize

fun Number.toPercentageInt(): Int = (this.toFloat() * 100).toInt()

fun Number.toPercentageString(): String = toPercentageInt().toString() + "%"

fun Number.percentageToRealFloat(): Float = this.toFloat() / 100
