/*
 * Resource strategy base for brands; a subclass only has to supply the brand string.
 */
package com.lanrato.riversdk.global.resources

abstract class BrandAdapter : ResourceStrategy() {
    abstract val brand: String
}
