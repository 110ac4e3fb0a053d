/*
 * A NullPointerException subclass that can be thrown with or without a message.
 */
package d

public open class KotlinNullPointerException : NullPointerException {
	public constructor() : super()
	
	public constructor(s: String) : super(s)
}
