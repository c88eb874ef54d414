@file:JvmName("DateKt")

package com.altero.pugpigbolt.net

import java.util.Date

/**
 * Return the number of seconds between this [Date] and the [another] one, signed
 * as positive if the [another] date succeeds this one.
 */
infix fun Date.timeIntervalSince(another: Date) = (another.time - time) / 1000
