/*
 * CreationExtras that starts with all entries of the given extras in its own map and lets callers
 * add or replace entries via set.
 */
package viewmodel

class MutableExtras(initialExtras: CreationExtras = Empty): CreationExtras() {
    init {
        this.asMap().putAll(initialExtras.asMap())
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? {
        return this.asMap()[key] as? T
    }

    fun <T> set(key: Key<T>, value: T) {
        this.asMap()[key] = value
    }
}
