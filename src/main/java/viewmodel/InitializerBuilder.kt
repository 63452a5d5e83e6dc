/*
 * Collects Initializer entries in order of addition and turns them into an InitializerFactory.
 * Because build copies the list into an array, later additions do not affect an already built
 * factory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = arrayListOf<Initializer<*>>()

    fun <T: ViewModel> addInitializer(
                       clazz: KClass<T>,
                       initializer: (extras: CreationExtras) -> T) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializers.toTypedArray())
    }
}
