/*
 * Returns the "funtap" brand for Vietnamese system or app languages, and the default brand
 * otherwise.
 */
package com.lanrato.riversdk.global.resource;

import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/funtap/brand")
public class FuntapBrandAdapter extends DefaultBrandAdapter {

    private boolean isVietnamese() {
        // This is a substring match, so any language string containing "vi" counts. The app
        // language is read only when the system language does not match.
        return getSysLanguage().contains("vi") ||
                UserInformation.getInstance().getAppLanguage().contains("vi");
    }

    @Override
    public String getBrand() {
        if (isVietnamese()) {
            return "funtap";
        }
        return super.getBrand();
    }
}
