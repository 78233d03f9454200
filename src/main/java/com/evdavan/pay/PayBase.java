/*
 * Empty abstract base class that DefaultPay extends.
 */
package com.evdavan.pay;

public abstract class PayBase {
}
