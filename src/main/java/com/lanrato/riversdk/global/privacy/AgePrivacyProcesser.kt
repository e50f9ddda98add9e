/*
 * Adds an age check before the default privacy processing. It applies to ko-KR players when the
 * configured Korea age level is at least 15. If the stored flag allows it, the class shows
 * AgeClassificationDialog, acts as its callback and finishes the event later through apply.
 * Otherwise it defers to PrivacyProcesser.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.privacy.PrivacyEvent
import com.lanrato.riversdk.core.privacy.PrivacyProcesser
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation

class AgePrivacyProcesser(activity: Activity, processer: PrivacyProcesser) :
    PrivacyProcesser(activity, processer), AgeClassificationCallback {
    override fun onProcess(event: PrivacyEvent?): Int {
        val appLanguage = UserInformation.getInstance().appLanguage
        var ageLevel: Int
        ageLevel = try {
            // A null or unparsable setting falls back to 12, which is below the threshold. For
            // example, "18" gives 18 and takes the dialog path, while "abc" throws, yields 12 and
            // leaves the event to super.
            GlobalUserInformation.getRiverSDKSettings(mActivity).koreaAgeLevel?.toInt() ?: 12
        } catch (e: java.lang.Exception) {
            12
        }
        // Korean players of games rated 15 and up are asked for their age first
        return if ("ko-KR" == appLanguage && ageLevel >= 15) {
            val isShow: Boolean = GlobalLoginDao.getShowAgeClassificationDialog(mActivity)
            if (isShow) {
                val dialog = AgeClassificationDialog(mActivity, this)
                dialog.show()
                // Returns 2 instead of delegating; the outcome arrives later through the callbacks
                // below.
                2
            } else {
                super.onProcess(event)
            }
        } else {
            super.onProcess(event)
        }
    }

    override fun satifyRequiredAge() {
        // Only a passing answer updates the stored dialog flag before completing the event with 0.
        // underRequiredAge completes it with 1 and leaves the flag unchanged.
        GlobalLoginDao.setShowAgeClassificationDialog(mActivity, 2)
        apply(event, 0)
    }

    override fun underRequiredAge() {
        apply(event, 1)
    }
}
