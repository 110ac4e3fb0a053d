/*
 * Computes a value on first read and caches it. Double-checked locking means concurrent readers
 * run the initializer at most once.
 */
package d

import java.io.Serializable

/**
 * Marks the not-yet-computed state, kept apart from a result that is itself null.
 */
private object UNINITIALIZED_VALUE

public class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
	private var initializer: (() -> T)? = initializer
	@Volatile private var _value: Any? = UNINITIALIZED_VALUE
	private val lock = lock ?: this
	
	public override val value: T
	    get() {
	        val _v1 = _value
	        if (_v1 !== UNINITIALIZED_VALUE) {
	            return _v1 as T
	        }
	        
	        return synchronized(lock) {
	            val _v2 = _value
	            if (_v2 !== UNINITIALIZED_VALUE) {
	                _v2 as T
	            } else {
	                val _v3 = initializer!!()
	                _value = _v3
	                // Dropping the initializer after use releases whatever the lambda captured.
	                initializer = null
	                _v3
	            }
	        }
	    }
	
	override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

	override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
