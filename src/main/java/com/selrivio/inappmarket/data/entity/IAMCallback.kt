/*
 * A no-argument callback; call does nothing unless overridden.
 */
package com.selrivio.inappmarket.data.entity

interface IAMCallback {
    fun call() {}
}
