/*
 * Decides whether a domain is reachable by handing it to a fixed list of probe plugins. The static
 * block fills the list once, and each call hands the domain to the first plugin whose switch is
 * on, returning that plugin's answer.
 */
package com.lanrato.riversdk.core.net.host.dr.testplugins;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.host.dr.testplugins.impl.SocketTestPlugin;

import java.util.ArrayList;
import java.util.List;

public class DomainTestPluginManager implements IDomainTestPlugin {

  private static final String LOG_TAG = "DomainTestPluginManager";
  /**
   * Shared by every instance and filled only in the static block below, so list order sets which
   * plugin is tried first.
   */
  private static final List<IDomainTestPlugin> plugins = new ArrayList<>();
  
  static {
    plugins.add(new SocketTestPlugin());
  }

  @Override public boolean isAvailable(String domain) {
    if (StringVerifyUtil.isEmpty(domain)) return false;
    // Stops at the first activated plugin; later plugins are never consulted, even if this one
    // reports false.
    for (IDomainTestPlugin plugin: plugins) {
      if (plugin.isActivated()) {
        LogHelper.i(LOG_TAG, "plugin:" + plugin.getName() + " isActivated.");
        boolean result = plugin.isAvailable(domain);
        LogHelper.i(LOG_TAG, "plugin:" + plugin.getName()  + " return " + result);
        return result;
      }
    }
    
    // Reached when no plugin is activated, so an empty or fully switched-off list reports every
    // domain as unavailable.
    return false;
  }

  @Override public String getName() {
    return LOG_TAG;
  }

  @Override public boolean isActivated() {
    // Returns false, so this manager is never picked as a plugin if it is itself placed in a
    // plugin list.
    return false;
  }
}
