package prirono;

/**
 * Settings live under the "octotime" node, and this object registers itself with the scheduler
 * when built.
 */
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
  final FailableRequest estimateMethodSetting;
  final SettingValue stampServerSetting;
  final SettingValue stampOsSetting;

  OctotimeSettings(Scheduler scheduler)
  {
    super(Setting.root.child("octotime"), scheduler.getScope());
    
    scheduler.register(this);

    // The second arguments are passed to createSetting unchanged. Several exceed the int range, so
    // they must stay long literals.
    this.rttSetting = createSetting("getterRtt", 4294967332L);
    this.offsetSetting = createSetting("getterOffset", 36L);
    this.offsetOsSetting = createSetting("getterOffsetOs", 36L);
    this.marginBeforeSetting = createSetting("marginBefore", 4294967332L);
    this.marginAfterSetting = createSetting("marginAfter", 4294967332L);
    this.errorSetting = createSetting("error", 4294967332L);
    this.errorRampSetting = createSetting("errorRamp", 4294967332L);
    this.useOsTimeSetting = createSetting("useOStime", 0L);
    this.ratePpmSetting = createSetting("ratePpm", 164L);
    this.estimateCountSetting = createSetting("estimateCount", 0L);
    this.estimateIntervalSetting = createSetting("estimateInterval", 36L);
    this.estimateTtlSetting = createSetting("estimateTtl", 36L);
    // Only estimateMethod goes through createMethodSetting and is typed FailableRequest.
    this.estimateMethodSetting = createMethodSetting("estimateMethod", 0L);
    this.stampServerSetting = createSetting("stampServer", 224L);
    this.stampOsSetting = createSetting("stampOS", 224L);
  }
}
