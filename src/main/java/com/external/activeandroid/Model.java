package com.external.activeandroid;

/**
 * Base of the protocol objects.
 */
public class Model {
}
