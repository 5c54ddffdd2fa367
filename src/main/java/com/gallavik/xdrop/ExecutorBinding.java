/*
 * Pairs a BindingTarget with an Executor. Equality and the hash code use only the target, so two
 * bindings of the same target with different executors count as duplicates in sets and maps.
 */
package com.gallavik.xdrop;

import java.util.concurrent.Executor;

public final class ExecutorBinding {
	public final BindingTarget target;
	public final Executor executor;

	public ExecutorBinding(BindingTarget target, Executor executor) {
		this.target = target;
		this.executor = executor;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof ExecutorBinding)) {
			return false;	
		}		
		return this.target.equals(
			((ExecutorBinding) other).target);
	}

	@Override
	public final int
	hashCode() {
		return target.hashCode();
	}
}
