/*
 * Abstract MemberReference that also implements Property and passes all five constructor arguments
 * straight to the superclass.
 */
package app.core;

public abstract class ReflectedProperty extends MemberReference implements Property
{
	public ReflectedProperty(Object owner, Class reference, String format, String value, int arguments)
	{
		super(owner, reference, format, value, arguments);
	}
}
