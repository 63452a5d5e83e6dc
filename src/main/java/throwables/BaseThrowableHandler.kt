/*
 * Adds one throwable to another's suppressed list by calling Throwable.addSuppressed through
 * reflection. The private holder looks the method up once, on first access; if no matching method
 * exists, the safe call makes addSuppressed do nothing. Both methods are open for subclasses.
 */
package throwables

import sc.b_2
import sc.c_2
import java.lang.reflect.Method

@Suppress("unused")
internal open class BaseThrowableHandler {

  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
  }

  open fun createSuppressionStrategy(): c_2 = b_2()

  // Throwable.addSuppressed(Throwable), looked up by reflection; null when not found
  private object SuppressedMethodHolder {
    val addSuppressedMethod: Method?

    init {
      val methods = Throwable::class.java.methods
      addSuppressedMethod = methods.find {
        it.name == "addSuppressed" &&
            it.parameterTypes.single() == Throwable::class.java
      }
      methods.find {
        it.name == "getSuppressed"
      }
    }
  }
}
