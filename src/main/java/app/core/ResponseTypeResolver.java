/*
 * Recomputes the response type on every call from the CallableDescriptor it holds. It takes the
 * callable's generic declared type only when the declaration is a SuspendMarker that reports
 * suspending and that type is Continuation. In all other cases it falls back to getReturnType.
 */
package app.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves the return type of a callable.
 *
 * For a suspending function, the lower bound of the continuation's type argument is used
 * instead of the declared return type.
 */
public final class ResponseTypeResolver extends LambdaBase implements ReturnTypeProvider {

	public final CallableDescriptor descriptor;

	public ResponseTypeResolver(CallableDescriptor descriptor) {
		super(0);
		this.descriptor = descriptor;
	}

	@Override
	public Object getResponseType() {
		final CallableDescriptor descriptor = this.descriptor;
		final Declaration method = descriptor.getDeclaration();
		final SuspendMarker suspendableMethod = method instanceof SuspendMarker ? (SuspendMarker) method : null;
		final boolean isSuspend = suspendableMethod != null && suspendableMethod.isSuspend();

		Type returnType = null;

		if (isSuspend) {
			// Only a ParameterizedType result can name Continuation. Anything else leaves
			// returnType null.
			final Object genericType = TypeUtils.getGenericType(descriptor.getCallable().getDeclaredType());
			final ParameterizedType continuationType = genericType instanceof ParameterizedType
					? (ParameterizedType) genericType
					: null;

			// Make sure it is Continuation.
			if (Intrinsics.areEqual(continuationType == null ? null : continuationType.getRawType(), Continuation.class)) {
				final Type[] actualTypeArguments = continuationType.getActualTypeArguments();
				Intrinsics.checkNotNullExpressionValue(
						actualTypeArguments,
						"continuationType.actualTypeArguments"
				);

				// ArraysKt.single throws unless there is exactly one type argument, and Kotlin's
				// Continuation declares exactly one.
				final Object argument = ArraysKt.single(actualTypeArguments);
				WildcardType wildcardType = argument instanceof WildcardType ? (WildcardType) argument : null;
				Type[] lowerBounds = wildcardType == null ? null : wildcardType.getLowerBounds();

				// Continuation's parameter is declared with in, so it appears as a lower-bounded
				// wildcard. For example, Continuation<? super String> yields String. A
				// non-wildcard argument leaves returnType null.
				returnType = lowerBounds == null ? null : ArraysKt.first(lowerBounds);
			}
		}

		// Null here means the callable is not suspending, has no Continuation type or has no
		// wildcard, so the plain return type is used.
		return (returnType == null) ? descriptor.getCallable().getReturnType() : returnType;
	}

}
