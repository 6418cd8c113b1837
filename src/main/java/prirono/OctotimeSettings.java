/*
 * Holds the settings of the octotime component, named by resolving "octotime" against
 * NetAddress.EMPTY and tied to the session of the scheduler's scope. The constructor registers the
 * object with the given Connection2 and then creates one SettingValue per named quantity through
 * makeEntry. The one exception is estimateMethod, which comes from makeLookup and is typed
 * FailableRequest. Each field is assigned once and never replaced.
 */
package prirono;

public final class OctotimeSettings extends DelegatingExecutor
{
  final SettingValue rttSetting;
  final SettingValue offsetSetting;
  final SettingValue offsetOsSetting;
  final SettingValue marginBeforeSetting;
  final SettingValue marginAfterSetting;
  final SettingValue errorSetting;
  final SettingValue errorRampSetting;
  final SettingValue useOsTimeSetting;
  final SettingValue ratePpmSetting;
  final SettingValue estimateCountSetting;
  final SettingValue estimateIntervalSetting;
  final SettingValue estimateTtlSetting;
  /**
   * Filled by casting makeLookup's result, which throws ClassCastException if another type comes
   * back.
   */
  final FailableRequest estimateMethodSetting;
  final SettingValue stampServerSetting;
  final SettingValue stampOsSetting;

  OctotimeSettings(Connection2 scheduler)
  {
    super(NetAddress.EMPTY.resolve("octotime"), scheduler.getScope().getSession());
    
    // Registration precedes the makeEntry calls, so at that moment every setting field is still
    // null.
    scheduler.register(this);

    // The second arguments are passed to makeEntry unchanged. Several exceed the int range, so
    // they must stay long literals.
    this.rttSetting = makeEntry("getterRtt", 4294967332L);
    this.offsetSetting = makeEntry("getterOffset", 36L);
    this.offsetOsSetting = makeEntry("getterOffsetOs", 36L);
    this.marginBeforeSetting = makeEntry("marginBefore", 4294967332L);
    this.marginAfterSetting = makeEntry("marginAfter", 4294967332L);
    this.errorSetting = makeEntry("error", 4294967332L);
    this.errorRampSetting = makeEntry("errorRamp", 4294967332L);
    this.useOsTimeSetting = makeEntry("useOStime", 0L);
    this.ratePpmSetting = makeEntry("ratePpm", 164L);
    this.estimateCountSetting = makeEntry("estimateCount", 0L);
    this.estimateIntervalSetting = makeEntry("estimateInterval", 36L);
    this.estimateTtlSetting = makeEntry("estimateTtl", 36L);
    // Only estimateMethod goes through makeLookup and is typed FailableRequest.
    this.estimateMethodSetting = (FailableRequest) makeLookup("estimateMethod", 0L);
    this.stampServerSetting = makeEntry("stampServer", 224L);
    this.stampOsSetting = makeEntry("stampOS", 224L);
  }
}
