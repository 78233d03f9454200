/*
 * Empty final class with no fields, methods or behaviour.
 */
package com.evdavan.pay;

public final class ConfigTypes {}
