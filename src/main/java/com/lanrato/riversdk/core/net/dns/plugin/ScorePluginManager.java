/*
 * Ranks a list of IPConnectInfo candidates in place: execute zeroes every grade, lets each
 * activated plugin in the static registry add its weighted share, then sorts the list so the
 * highest total grade comes first. The registry is built once and shared by every instance, and
 * its order only sets the sequence in which plugins add to the grade. The manager itself
 * implements IScorePlugin but reports weight 0 and inactive.
 */
package com.lanrato.riversdk.core.net.dns.plugin;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.core.net.dns.plugin.impl.ErrorCountScorePlugin;
import com.lanrato.riversdk.core.net.dns.plugin.impl.LastFailedTimeScorePlugin;
import com.lanrato.riversdk.core.net.dns.plugin.impl.LastSuccTimeScorePlugin;
import com.lanrato.riversdk.core.net.dns.plugin.impl.SpeedTestScorePlugin;
import com.lanrato.riversdk.core.net.dns.plugin.impl.SuccessCountScorePlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多种策略算法的最终执行者
 */
public class ScorePluginManager implements IScorePlugin {
    private static final String TAG = "ScorePluginManager";

    /**
     * Shared by all instances and filled only in the static block below; a plugin listed here
     * still runs only if its isActivated returns true.
     */
    private static final List<IScorePlugin> plugins = new ArrayList<IScorePlugin>();

    static {
        plugins.add(new SpeedTestScorePlugin());
        plugins.add(new SuccessCountScorePlugin());
        plugins.add(new ErrorCountScorePlugin());
        plugins.add(new LastSuccTimeScorePlugin());
        plugins.add(new LastFailedTimeScorePlugin());
    }

    @RiverLogger
    @Override
    public void execute(List<IPConnectInfo> infos) {
        LogHelper.d(TAG, "execute infos=" + infos);

        if (infos == null || infos.size() == 0) {
            return;
        }

        // 重置所有选路算法的分数
        for (IPConnectInfo info : infos) {
            // Each plugin adds to the grade already stored, so without this reset the totals from
            // an earlier call would carry into the new ranking.
            info.setGrade(0);
        }

        // 如果策略插件被激活,则执行
        for (IScorePlugin plugin : plugins) {
            if (plugin.isActivated()) {
                plugin.execute(infos);
            }
        }

        // 按总分重新排序,高分在前,低分在后
        Collections.sort(infos, new Comparator<IPConnectInfo>() {
            @Override
            public int compare(IPConnectInfo o1, IPConnectInfo o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return Double.compare(o2.getGrade(), o1.getGrade());
            }
        });

        LogHelper.i(TAG, "after caluate score:" + StringVerifyUtil.objectToString(infos));
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public boolean isActivated() {
        return false;
    }
}
