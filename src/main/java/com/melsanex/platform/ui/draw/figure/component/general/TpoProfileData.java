/*
 * Accumulates ticks into a TPO profile and, when showVP is set, into a volume profile of totals.
 * The volume getters report the TPO profile's figures. The constructor copies five settings onto
 * the owner only while owner.ibRange is still null; later instances reuse those owner fields.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.Tick;

class TpoProfileData extends com.melsanex.platform.sdk.profile.ProfileBase {
  com.melsanex.platform.sdk.profile.TPOProfile profile;
  com.melsanex.platform.sdk.profile.VolumeProfile profileTotals;

  TpoProfileData(TpoModel owner, long start, long end, Ticker ticker, int minInterval) {
    super(start, end, ticker, minInterval);
    SettingsBase settings = owner.component.getSettings();
    if (owner.ibRange == null) {
      owner.ibRange = settings.get("ibRange");
      owner.openRange = settings.get("openRange");
      owner.pocMethod = settings.getEnum("pocMethod");
      owner.subInterval = settings.getInt("subInterval");
      owner.showVP = settings.is("showVP");
    }
    // subInterval minutes times 60000 gives the period in milliseconds, so 30 gives 1,800,000. The
    // POC flag is true only for the VOLUME method.
    profile = new com.melsanex.platform.sdk.profile.TPOProfile(start, end, owner.subInterval * 60000L, owner.getInstrument(), minInterval, (int)owner.ibRange.getValue(),
        (int)owner.openRange.getValue(), owner.pocMethod == Enums.PocMethod.VOLUME);
    if (owner.showVP) {
      profileTotals = new com.melsanex.platform.sdk.profile.VolumeProfile(start, end, ticker, minInterval);
    }
  }

  @Override
  public float getBidVolume() {
    return profile.getBidVolume();
  }

  public float getTotalVolume() {
    return profile.getTotalVolume();
  }

  @Override
  public float getDelta() {
    return profile.getDelta();
  }

  public float getAskVolume() {
    return profile.getAskVolume();
  }

  public double getTotalVolumeValue() {
    return profile.getTotalVolume();
  }

  @Override
  public void onTick(Tick tick) {
    // firstTick keeps the first tick only, while lastTick is replaced on every tick.
    if (firstTick == null) firstTick = tick;
    profile.onTick(tick);
    if (profileTotals != null) profileTotals.onTick(tick);
    lastTick = tick;
  }
}
