/*
 * Serves ads of one placement type from a shared pool when it can, and otherwise loads them by
 * walking the configured vendor list until one vendor succeeds. preloadAd fills the pool ahead of
 * time. It runs either one chain over all vendors or, for parallel placements, one chain per
 * vendor that lacks a valid pooled ad. loadAd tries the pool first, then starts a chain whose
 * result goes to its listener. Both rely on loopLoad, which gets a loader from the vendor helper
 * and re-enters itself on each failure with the same shrinking queues. A loaded ad goes to the
 * listener waiting in loadingAdListeners for that placement, or into the pool if none waits.
 */
package com.prinotec.cnadunion.adtype;

import android.content.Context;

import com.prinotec.cnadunion.AdInfo;
import com.prinotec.cnadunion.AdPlacementType;
import com.prinotec.cnadunion.AdVenderType;
import com.prinotec.cnadunion.HBAdConfigManager;
import com.prinotec.cnadunion.HBAdConstantsKt;
import com.prinotec.cnadunion.advendor.oneway.HBOneWayAdHelper;
import com.prinotec.cnadunion.advendor.qq.HBQQAdHelper;
import com.prinotec.cnadunion.advendor.tt.HBTTAdHelper;
import com.prinotec.cnadunion.utils.ExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class HBAdHelper<T extends HBBaseAd> {
    public static final String TAG = "HBAdHelper";
    public static final Companion Companion = new Companion(null);
    public final AdPlacementType adPlacementType;
    /**
     * Holds at most one waiting caller per placement, since put replaces an earlier listener for
     * the same placement. Whichever chain for that placement succeeds first, load or preload,
     * removes and answers it.
     */
    public final Map<String, HBAdLoadListener<T>> loadingAdListeners = new LinkedHashMap();
    /**
     * Fed by preload successes that no caller is waiting for, and by pooled ads that loadAd took
     * out but did not hand over.
     */
    public final HBAdPool<T> adPool = new HBAdPool<>();

    public HBAdHelper(AdPlacementType adPlacementType) {
        // checkNotNullParameter throws for a null argument, so the throw only ends the branch;
        // every non-null parameter below is guarded the same way.
        if (adPlacementType == null) {
            Intrinsics.checkNotNullParameter(adPlacementType, "adPlacementType");
            throw null;
        }
        this.adPlacementType = adPlacementType;
    }

    public final void preloadAd(Context context, String adPlacement, HBAdParams adParams) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        try {
            String startMessage = adPlacement + " start preload " + this.adPlacementType.getTypeName()
                    + " ad, adParams:" + adParams;
            this.adPool.printAdInfo();
            // The list order decides which vendor the serial chain tries first.
            List<AdInfo> adPlacementAdInfos = HBAdConfigManager.INSTANCE.getAdPlacementAdInfos(this.adPlacementType.getTypeId(), adPlacement);
            if (HBAdConfigManager.INSTANCE.isAdPlacementParallelEnable(adPlacement)) {
                // Each vendor is loaded on its own, skipping vendors that already have a valid pooled ad
                for (AdInfo adInfo : adPlacementAdInfos) {
                    if (this.adPool.existValidAd(adPlacement, adInfo.getAdVendorType())) {
                        String existMessage = adPlacement + " preload exist valid " + adInfo.getAdVendorTypeName() + ' '
                                + this.adPlacementType.getTypeName() + " ad, adParams:" + adParams;
                    } else {
                        String vendorStartMessage = adPlacement + " start preload " + adInfo.getAdVendorTypeName() + ' '
                                + this.adPlacementType.getTypeName() + " ad, adParams:" + adParams;
                        LinkedList<AdInfo> adInfoQueue = new LinkedList<>();
                        adInfoQueue.add(adInfo);
                        // A one-entry queue means a failing vendor ends its own chain without
                        // falling through to the others. The preload flag keeps that chain from
                        // failing any waiting listener.
                        loopLoad(context, adPlacement, adInfoQueue, adParams, new LinkedList<>(), true);
                    }
                }
                return;
            }
            // Serial case: one chain through every configured vendor in order, stopping at the
            // first success.
            loopLoad(context, adPlacement, new LinkedList<>(adPlacementAdInfos), adParams, new LinkedList<>(), true);
        } catch (Exception e) {
            // The exception is reported and swallowed, since a preload has no caller to tell.
            ExtensionsKt.reportException(e);
        }
    }

    public final void loadAd(Context context, String adPlacement, HBAdLoadListener<T> listener, HBAdParams adParams) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        try {
            String startMessage = adPlacement + " start load " + this.adPlacementType.getTypeName()
                    + " ad, adParams:" + adParams;
            // Pooled ads still inside their request interval, used only if nothing better is found
            ArrayList<T> limitedAds = new ArrayList<>();
            // Drains the pool in weight order. An ad tied to a different activity is popped and
            // neither returned nor put back. An ad whose vendor showed an ad too recently is set
            // aside in limitedAds.
            while (this.adPool.existValidAd(adPlacement)) {
                this.adPool.printAdInfo();
                T pooledAd = this.adPool.popAd(adPlacement);
                if (pooledAd == null) {
                    break;
                }
                if (!pooledAd.needAttachedActivity() || pooledAd.getAttachedActivity() == context) {
                    int adVendorType = pooledAd.getAdInfo().getAdVendorType();
                    // A vendor type outside these three gets 0, so the interval check below always
                    // passes for it.
                    long lastShowAdTime = adVendorType == AdVenderType.TT.getTypeId() ? HBTTAdHelper.INSTANCE.getLastShowAdTime(adPlacement) : adVendorType == AdVenderType.QQ.getTypeId() ? HBQQAdHelper.INSTANCE.getLastShowAdTime(adPlacement) : adVendorType == AdVenderType.ONEWAY.getTypeId() ? HBOneWayAdHelper.INSTANCE.getLastShowAdTime(adPlacement) : 0;
                    // The interval is in seconds. With an interval of 30 and a last show 10,000 ms
                    // ago, 10,000 > 30,000 is false and the ad is set aside.
                    if (System.currentTimeMillis() - lastShowAdTime > pooledAd.getAdInfo().getAdRequestInterval() * 1000) {
                        String usePreloadedMessage = adPlacement + " use a preloaded " + this.adPlacementType.getTypeName()
                                + " ad, adInfo:" + pooledAd.getAdInfo() + ", adParams:" + adParams;
                        listener.onSucceed(pooledAd);
                        // Set-aside ads return to the pool, where addAd re-sorts them by weight.
                        for (T limitedAd : limitedAds) {
                            this.adPool.addAd(limitedAd);
                        }
                        return;
                    }
                    limitedAds.add(pooledAd);
                }
            }
            if (!limitedAds.isEmpty()) {
                // Fallback once no ad clears its interval: the first ad set aside, which was the
                // highest-weighted when popped, is handed out anyway and the rest go back.
                listener.onSucceed(limitedAds.remove(0));
                for (T limitedAd : limitedAds) {
                    this.adPool.addAd(limitedAd);
                }
                return;
            }
            // Registered before loopLoad so the success callback finds it. A preload for this
            // placement that succeeds meanwhile will also deliver its ad here.
            this.loadingAdListeners.put(adPlacement, listener);
            loopLoad(context, adPlacement, new LinkedList<>(HBAdConfigManager.INSTANCE.getAdPlacementAdInfos(this.adPlacementType.getTypeId(), adPlacement)), adParams, new LinkedList<>(), false);
        } catch (Exception e) {
            ExtensionsKt.reportException(e);
            // Only a listener still registered is failed, with "exception" when the exception has
            // no message.
            HBAdLoadListener<T> pendingListener = this.loadingAdListeners.remove(adPlacement);
            if (pendingListener != null) {
                String message = e.getMessage();
                if (message == null) {
                    message = "exception";
                }
                pendingListener.onFailed(message);
            }
        }
    }

    public final boolean existValidAd(String adPlacement) {
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        // Only scans; expired ads are not pruned here.
        return this.adPool.existValidAd(adPlacement);
    }

    public final boolean isAdPlacementEnable(String adPlacement) {
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        // A placement counts as enabled when configuration lists at least one vendor for it.
        return !HBAdConfigManager.INSTANCE.getAdPlacementAdInfos(this.adPlacementType.getTypeId(), adPlacement).isEmpty();
    }

    /**
     * Both queues are mutated in place and shared by every callback of one chain, so each failure
     * resumes where the last attempt stopped. isPreload decides whether an exhausted chain may
     * fail the waiting listener.
     */
    private final void loopLoad(Context context, String adPlacement, LinkedList<AdInfo> adInfoQueue, HBAdParams adParams, LinkedList<AdInfo> limitedAdInfoQueue, boolean isPreload) {
        // A holder lets the anonymous listener read the chosen loader later to name its vendor in
        // the failure message.
        Ref.ObjectRef<HBBaseAdLoader> adLoaderRef = new Ref.ObjectRef<>();
        adLoaderRef.element = null;
        // Polls entries until one yields a loader, starts that load and returns. The rest of the
        // chain continues from the callbacks.
        while (true) {
            HBBaseAdLoader loader = adLoaderRef.element;
            if (loader != null) {
                loader.loadAd(new HBAdLoadListener<T>() {
                    @Override
                    public void onSucceed(T ad) {
                        if (ad == null) {
                            Intrinsics.checkNotNullParameter(ad, "ad");
                            throw null;
                        }
                        // A success from a preload chain also satisfies a load that is waiting on
                        // the same placement.
                        if (HBAdHelper.this.loadingAdListeners.containsKey(adPlacement)) {
                            HBAdLoadListener<T> pendingListener = HBAdHelper.this.loadingAdListeners.remove(adPlacement);
                            if (pendingListener != null) {
                                pendingListener.onSucceed(ad);
                            }
                        } else {
                            HBAdHelper.this.adPool.addAd(ad);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (message == null) {
                            Intrinsics.checkNotNullParameter(message, "message");
                            throw null;
                        }
                        // Both queues empty means every vendor has been tried. The waiting
                        // listener, if any, gets one failure naming the last vendor, from its own
                        // load chain only: a preload ending leaves it to the load still in flight.
                        if (adInfoQueue.size() <= 0 && limitedAdInfoQueue.size() <= 0) {
                            HBAdLoadListener<T> pendingListener = isPreload ? null : HBAdHelper.this.loadingAdListeners.remove(adPlacement);
                            if (pendingListener != null) {
                                pendingListener.onFailed(new StringBuilder().append("loopLoad ").append(adPlacement).append(' ')
                                        .append(HBAdConstantsKt.getAdVenderTypeName(adLoaderRef.element.getAdInfo()
                                        .getAdVendorType())).append(' ').append(HBAdHelper.this.adPlacementType.getTypeName())
                                        .append(" ad failed, message:").append(message).append(", callback listener").toString());
                            }
                            return;
                        }
                        // Re-entry polls the next entry from the same queues, so a vendor already
                        // tried is never retried.
                        HBAdHelper.this.loopLoad(context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload);
                    }
                }, adParams);
                return;
            }
            // Ads held back by their request interval are retried last, then without the interval check
            boolean fromLimitedQueue = false;
            AdInfo adInfo = adInfoQueue.poll();
            if (adInfo == null) {
                adInfo = limitedAdInfoQueue.poll();
                if (adInfo == null) {
                    // Nothing is left to try. Only a load chain removes and fails the listener; a
                    // preload ends silently.
                    HBAdLoadListener<T> pendingListener = isPreload ? null : this.loadingAdListeners.remove(adPlacement);
                    if (pendingListener != null) {
                        pendingListener.onFailed("loopLoad " + adPlacement + " end, adInfo == null");
                        return;
                    }
                    return;
                }
                fromLimitedQueue = true;
            }
            int adVendorType = adInfo.getAdVendorType();
            HBBaseAdLoader adLoader;
            if (adVendorType == AdVenderType.TT.getTypeId()) {
                // An entry taken from the limited queue skips the interval check. For example,
                // with queue [TT, QQ] and TT shown 5 s ago under a 30 s interval, TT moves to the
                // limited queue and QQ loads. If QQ fails, TT is then loaded regardless of the
                // interval.
                if (System.currentTimeMillis() - HBTTAdHelper.INSTANCE.getLastShowAdTime(adPlacement) > adInfo.getAdRequestInterval() * 1000 || fromLimitedQueue) {
                    adLoader = HBTTAdHelper.INSTANCE.getAdLoader(this.adPlacementType, context, adPlacement, adInfo);
                } else {
                    limitedAdInfoQueue.addLast(adInfo);
                    adLoader = null;
                }
            } else if (adVendorType == AdVenderType.QQ.getTypeId()) {
                if (System.currentTimeMillis() - HBQQAdHelper.INSTANCE.getLastShowAdTime(adPlacement) > adInfo.getAdRequestInterval() * 1000 || fromLimitedQueue) {
                    adLoader = HBQQAdHelper.INSTANCE.getAdLoader(this.adPlacementType, context, adPlacement, adInfo);
                } else {
                    limitedAdInfoQueue.addLast(adInfo);
                    adLoader = null;
                }
            } else if (adVendorType == AdVenderType.ONEWAY.getTypeId()) {
                if (System.currentTimeMillis() - HBOneWayAdHelper.INSTANCE.getLastShowAdTime(adPlacement) > adInfo.getAdRequestInterval() * 1000 || fromLimitedQueue) {
                    adLoader = HBOneWayAdHelper.INSTANCE.getAdLoader(this.adPlacementType, context, adPlacement, adInfo);
                } else {
                    limitedAdInfoQueue.addLast(adInfo);
                    adLoader = null;
                }
            } else {
                // An unknown vendor type is dropped without re-queueing, and the loop moves on to
                // the next entry. A null loader from a helper has the same effect.
                adLoader = null;
            }
            adLoaderRef.element = adLoader;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
