/*
 * Abstract environment for a service: subclasses supply settings, config, clock, registry and
 * other accessors, and the final methods add time and host lookup. resolveHost takes the host from
 * the config attribute "override.<service>" when present, trimmed and cut at the first space.
 * Without it, the result is defaultHost or, on request, null. createAddress turns that host into a
 * HostPort and falls back to the default hosts when the override cannot be parsed.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.SettingSource;
import prirono.util.xml.XmlElement2;

public abstract class ServiceContext
  implements Clock,
  SettingSource
{
  public abstract Object getSetting(String name);

  public abstract Object getSettingOr(String name, Object fallback);

  public abstract StreamConnection openChannel(ChannelRequest request);

  public abstract boolean isEnabled();

  public abstract String getName();

  public abstract String getVersion();

  public abstract XmlElement2 getConfig();

  public abstract Scheduler getClock();

  public abstract LogTarget getStore();

  public abstract ObjectRegistry getRegistry();

  public abstract Setting getScheduler();

  public abstract Profile getProfile();

  public abstract String getId();

  public abstract Policy getPolicy();

  @Override
  public final long currentTime()
  {
    return Time.now();
  }

  public final String resolveHost(String service, boolean producer, boolean returnNull)
  {
    String result = null;
    String overrideName = "override." + service;
    // Service "time" reads the attribute "override.time".
    String override = getConfig().getAttribute(overrideName, (String)null);
    if (override == null) {
      // With no override and returnNull set, the method returns null instead of a default.
      if (!returnNull)
        result = defaultHost(service, producer);
    }
    else {
      result = override.trim();
      // 32 is the space character; an override "h1 h2" is logged and shortened to "h1".
      int space = result.indexOf(32);
      if (space >= 0) {
        Log2.log(
          new StringBuilder().append(getConfig().getName()).append(": The ").append(overrideName).append(" attribute can now not contain spaces").toString(), 5);
        result = result.substring(0, space);
      }
    }

    return result;
  }

  public final HostPort createAddress(String service, int port, boolean producer)
  {
    String host = resolveHost(service, producer, false);
    HostPort result;
    try
    {
      // The override path uses the (port, host) constructor, which may throw ParseException2. The
      // fallback uses the (host, port) order and sits outside the try.
      result = new HostPort(port, host);
    } catch (ParseException2 e) {
      Log2.log(
        new StringBuilder().append(getConfig().getName()).append(": Bad format of ").append(service).append(" address override: ").append(e.getMessage()).toString(), 5);
      result = new HostPort(defaultHost(service, producer), port);
    }
    return result;
  }

  public static final String defaultHost(String service, boolean producer)
  {
    // For a producer the result is two comma-separated host names built from the service name;
    // otherwise only the first of them.
    return producer ? new StringBuilder().append(service).append(".cdn-one.example,").append(service).append(".cdn-two.example").toString() : new StringBuilder().append(service).append(".cdn-one.example").toString();
  }
}
