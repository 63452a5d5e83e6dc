/*
 * Creates ViewModels by finding the Initializer whose class equals the requested class exactly
 * (subclasses do not match) and invoking its lambda with the given extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerFactory(vararg initializers: Initializer<*>): ViewModelProvider.Factory {

    private val initializers = initializers

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null

        // Every entry is checked, so with duplicate classes every matching lambda runs and the
        // last result wins.
        initializers.forEach {
            if (it.clazz == modelClass) {
                viewModel = (it.initializer(extras)) as? T
            }
        }

        // Throws IllegalArgumentException when no entry matched the requested class.
        return viewModel as? T
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
