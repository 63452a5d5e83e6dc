/*
 * Mutable record of an id defaulting to 0 and seven nullable text fields.
 */
package com.selrivio.dominoes.model

class MoreGameHolder {
    var id = 0
    var title: String? = null
    var packageName: String? = null
    var url: String? = null
    var cta: String? = null
    var desc: String? = null
    var titleV2: String? = null
    var descV2: String? = null
}
