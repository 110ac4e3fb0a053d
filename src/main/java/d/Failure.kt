/*
 * Wraps a Throwable as a serializable value; two instances are equal when their exceptions are
 * equal, and hashCode matches that.
 */
package d

import java.io.Serializable

public class Failure(
    /**
     * Returns the encapsulated exception.
     */
    public val exception: Throwable
) : Serializable {
    override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"
}
