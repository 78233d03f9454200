/*
 * Final, empty concrete subclass of PayBase that adds no members.
 */
package com.evdavan.pay;

final public class DefaultPay extends PayBase {}
