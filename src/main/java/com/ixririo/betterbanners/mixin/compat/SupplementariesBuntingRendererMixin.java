/*
 * Declares an empty package-private class with no annotations or members.
 */
package com.ixririo.betterbanners.mixin.compat;

class SupplementariesBuntingRendererMixin {
}
