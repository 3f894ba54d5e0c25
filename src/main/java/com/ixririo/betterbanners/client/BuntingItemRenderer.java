/*
 * Declares a public client class with no fields or methods.
 */
package com.ixririo.betterbanners.client;

public class BuntingItemRenderer {
}
