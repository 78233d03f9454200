/*
 * Makes the inherited Config type available under the bean package without adding any members.
 */
package com.evdavan.pay.bean;

import com.evdavan.pay.Config;

public class EvdavanPayConfig extends Config {
}
