/*
 * Declares an empty class with no fields or methods.
 */
package com.ixririo.betterbanners.client;

public class CustomElytraItemRenderer {}
