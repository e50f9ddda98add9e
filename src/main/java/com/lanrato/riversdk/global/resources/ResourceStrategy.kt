/*
 * Common base of the variant resource strategies (brand, UI, language, privacy dialog) that
 * RouterUtils looks up by route path and casts to the expected kind.
 */
package com.lanrato.riversdk.global.resources

abstract class ResourceStrategy
