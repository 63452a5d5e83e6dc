/*
 * Callback with one method for a successful sync and one for a failed one; neither carries data.
 */
package com.selrivio.dominoes.model

interface SyncCallback {
    fun success()
    fun failure()
}
