/*
 * Keeps loaded ads per placement, with each list ordered by descending sort weight so popAd hands
 * out the best ad first. An ad is valid while its age since loading stays under its expiry time in
 * seconds. addAd and popAd prune expired ads and emptied placements first, while the two
 * existValidAd checks only scan. A placement holds at most one ONEWAY ad, the most recently added.
 */
package com.prinotec.cnadunion.adtype;

import com.prinotec.cnadunion.AdVenderType;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HBAdPool<T extends HBBaseAd> {
    /**
     * Right after pruning no list is empty, so a list found for a placement has a head to pop.
     */
    public final Map<String, List<T>> adsMap = new LinkedHashMap();

    public final void addAd(T ad) {
        if (ad == null) {
            Intrinsics.checkNotNullParameter(ad, "ad");
            throw null;
        }
        String startMessage = "start add ad, adInfo:" + ad.getAdInfo();
        printAdInfo();
        // Pruning first keeps expired ads out of the ONEWAY replacement and the sort.
        removeInvalidAd();
        if (this.adsMap.containsKey(ad.getAdPlacement())) {
            if (ad.getAdInfo().getAdVendorType() == AdVenderType.ONEWAY.getTypeId()) {
                List<T> list = this.adsMap.get(ad.getAdPlacement());
                if (list != null) {
                    // A new ONEWAY ad replaces any ONEWAY ad already pooled for the placement.
                    CollectionsKt.removeAll(list, oldAd -> oldAd.getAdInfo().getAdVendorType() == AdVenderType.ONEWAY.getTypeId());
                }
            }
            List<T> list2 = this.adsMap.get(ad.getAdPlacement());
            if (list2 != null) {
                list2.add(ad);
            }
            List<T> list3 = this.adsMap.get(ad.getAdPlacement());
            if (list3 != null && list3.size() > 1) {
                // Highest sort weight first
                CollectionsKt.sortWith(list3, new Comparator<HBBaseAd>() {
                    @Override
                    public final int compare(HBBaseAd first, HBBaseAd second) {
                        // Arguments are swapped for descending order: weights 1, 5, 3 become 5, 3,
                        // 1. The sort is stable, so ads of equal weight keep their insertion
                        // order.
                        return ComparisonsKt.compareValues(second.getAdInfo().getAdSortWeight(), first.getAdInfo().getAdSortWeight());
                    }
                });
            }
        } else {
            this.adsMap.put(ad.getAdPlacement(), CollectionsKt.mutableListOf(ad));
        }
        String endMessage = "end add ad, adInfo:" + ad.getAdInfo();
        printAdInfo();
    }

    public final T popAd(String adPlacement) {
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        removeInvalidAd();
        List<T> list = this.adsMap.get(adPlacement);
        if (list != null) {
            // Pruning just ran, so this list is non-empty and its head is the highest-weighted
            // valid ad. A list emptied here is dropped at the next prune.
            return list.remove(0);
        }
        return null;
    }

    public final boolean existValidAd(String adPlacement) {
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        List<T> ads = this.adsMap.get(adPlacement);
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        Iterator<T> it = ads.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            HBBaseAd ad = it.next();
            // Expiry is in seconds. With an expiry of 1800, an ad loaded 1,200,000 ms ago is valid
            // because that is under 1,800,000 ms.
            if (System.currentTimeMillis() - ad.getLoadedTime() < ad.getAdInfo().getAdExpireTime() * 1000) {
                return true;
            }
        }
    }

    public final boolean existValidAd(String adPlacement, int adVendorType) {
        if (adPlacement == null) {
            Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
            throw null;
        }
        List<T> ads = this.adsMap.get(adPlacement);
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        Iterator<T> it = ads.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            HBBaseAd ad = it.next();
            // The same validity test, limited to one vendor; preloadAd uses it to skip vendors
            // already covered in parallel mode.
            if (System.currentTimeMillis() - ad.getLoadedTime() < ad.getAdInfo().getAdExpireTime() * 1000 && ad.getAdInfo().getAdVendorType() == adVendorType) {
                return true;
            }
        }
    }

    private final void removeInvalidAd() {
        Iterator<Map.Entry<String, List<T>>> it = this.adsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<T>> next = it.next();
            // The >= here is the exact complement of the < in existValidAd, so an ad exactly at
            // its expiry counts as invalid in both.
            CollectionsKt.removeAll(next.getValue(), ad -> System.currentTimeMillis() - ad.getLoadedTime() >= ad.getAdInfo().getAdExpireTime() * 1000);
            if (next.getValue().isEmpty()) {
                it.remove();
            }
        }
    }

    public final void printAdInfo() {
        // Reads each pooled ad's placement, info and load time without changing the pool.
        for (Map.Entry<String, List<T>> entry : this.adsMap.entrySet()) {
            for (HBBaseAd ad : entry.getValue()) {
                String adMessage = "adPool adPlacement: " + entry.getKey() + ", ad.adInfo: " + ad.getAdInfo() + ", ad.loadedTime: " + ad.getLoadedTime();
            }
        }
    }
}
