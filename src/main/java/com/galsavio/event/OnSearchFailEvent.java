/*
 * Field-less marker event, where the class alone carries the signal.
 */
package com.galsavio.event;

public class OnSearchFailEvent {
}
