/*
 * Carousel slot element carrying its slot position, view and ad details. BannerNewPolicy reads
 * position and requestOrder for its reports, and findInsertIndex keeps a list of elements ordered
 * by position.
 */
package com.galtenor.kxqp.ui.banner;

import android.util.SparseArray;
import android.view.View;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.BaseAvd;
import com.galtenor.kxqp.avds.NativeAvd;

import java.util.ArrayList;

public class CarouselElement extends BaseAvd {
    public int position = 0;
    public SparseArray<String> values = new SparseArray<>();
    public View view;
    public boolean isUpdated = false;
    public AvdsFactory adsFactory;
    public String name;
    public NativeAvd nativeAd;
    public int adPlat;
    public int requestOrder = 1;
    public String adId;
    public int realAdPlat;

    public CarouselElement(int i) {
        this.position = i;
    }

    // 返回按 position 排序插入时应在的下标
    public int findInsertIndex(ArrayList<CarouselElement> elements) {
        if (elements == null) {
            return 0;
        }
        if (elements.size() == 0) {
            return 0;
        }
        // Starting at min(position, size - 1) relies on an ascending list of distinct non-negative
        // positions, where index k holds at least k. Example: for positions [0, 2, 5] and position
        // 3 it starts at index 2, skips 5, stops at 2 and returns 2; an equal position is placed
        // before the existing one.
        int index = Math.min(position, elements.size() - 1);
        while (index >= 0) {
            if (elements.get(index).position < position) {
                break;
            }
            index--;
        }
        if (index >= 0) {
            return index + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getAd_source() {
        return super.getAd_source();
    }

    @Override
    public String toString() {
        return "Carouselement{" +
                "i=" + position +
                ", values=" + values +
                ", view=" + view +
                ", isUpdated=" + isUpdated +
                ", adsFactory=" + adsFactory +
                ", name='" + name + '\'' +
                ", nativeAd=" + nativeAd +
                ", adPlat=" + adPlat +
                ", requestOrder=" + requestOrder +
                ", adId='" + adId + '\'' +
                ", realAdPlat=" + realAdPlat +
                '}';
    }

}
