/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

public class ContentAwkenChildModel {
}
