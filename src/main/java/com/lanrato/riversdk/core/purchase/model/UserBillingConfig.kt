/*
 * Carries the billing country code of a user as a single immutable value.
 */
package com.lanrato.riversdk.core.purchase.model

data class UserBillingConfig(
    val countryCode :String

)
