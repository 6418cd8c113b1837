/*
 * Creates a PrironoSystem through PrironoCreator for the launcher and wraps it in a
 * ClosingPrironoSystem. onCloseCallback then runs from the callback handed to the delegate's
 * close.
 */
package prirono.platform.android.osa;

import prirono.osa.PrironoCreator;
import prirono.osa.PrironoLauncher;
import prirono.osa.PrironoSystem;

public final class AndroidPrironoCreator
{
    public static PrironoSystem get(final PrironoLauncher launcher, final Runnable onCloseCallback)
    {
        PrironoSystem osa = PrironoCreator.get(launcher);
        return new ClosingPrironoSystem(osa,onCloseCallback);
    }
}
