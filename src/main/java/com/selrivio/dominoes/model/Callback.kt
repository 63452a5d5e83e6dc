/*
 * Single-method hook taking any number of nullable arguments.
 */
package com.selrivio.dominoes.model

interface Callback {
    fun call(vararg args: Any?)
}
