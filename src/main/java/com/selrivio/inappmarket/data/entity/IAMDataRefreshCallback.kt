/*
 * Notifies a listener, with no arguments, that data has been refreshed.
 */
package com.selrivio.inappmarket.data.entity

interface IAMDataRefreshCallback {
    fun onDataRefreshed()
}
