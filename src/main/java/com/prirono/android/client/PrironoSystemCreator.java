/*
 * Builds a PrironoSystem on Android, with one PrironoServiceStartStop serving as its launcher and,
 * through its unbind Runnable, as its close action.
 */
package com.prirono.android.client;

import android.content.Context;

import prirono.osa.PrironoSystem;
import prirono.osa.ProblemListener;
import prirono.platform.android.osa.AndroidPrironoCreator;

public class PrironoSystemCreator {
	public static PrironoSystem get(Context ctx, ProblemListener pl) {
		PrironoServiceStartStop sssc = new PrironoServiceStartStop(ctx, pl);
		PrironoSystem os = AndroidPrironoCreator.get(sssc, sssc.arClosePrironoService());
		return os;
	}
}
