package com.syvetro.os;

public interface Predicate<T> {
	/**
	 * @return true if the given item matches
	 */
	boolean apply(T item);
}
