/*
 * Chooses one camera size from a candidate list. pick runs the list through the registered
 * SizeFilter chain in the order the filters were added, with each filter receiving the previous
 * filter's output, and then takes the element at a percentage position of what survives. A null or
 * empty stage ends the chain, and pick then returns the caller's default. SizeLimitFilter keeps
 * sizes on one side of a width/height bound, and AspectRatioFilter keeps sizes whose b/c ratio
 * matches the first target ratio that matches anything.
 */
package com.renvozo.library.camera;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger3;

/**
 * 优选尺寸选择器
 *
 * @see MTCameraSizePicker.SizeFilter 尺寸筛选器
 * @see MTCameraSizePicker.AspectRatioFilter 长宽比筛选器
 * @see MTCameraSizePicker.SizeLimitFilter 尺寸限制筛选器
 */
public class MTCameraSizePicker {
    private List<SizeFilter> filters = new ArrayList<>();

    /**
     * 等间隔挑选尺寸
     *
     * @param sizes  尺寸列表
     * @param factor 位置因子，取值 [0, 100]：为 0 返回第一个尺寸，为 100 返回最后一个尺寸，超出范围时取边界值
     * @param <Size> 尺寸模型，见 {@link com.renvozo.library.camera.MTCamera.q}
     * @return 尺寸
     */
    private <Size extends MTCamera.q> Size pickAtPercent(List<Size> sizes, int factor) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        if (sizes.size() == 1) { // 列表只有 1 个，返回第 0 个
            return sizes.get(0);
        }

        if (factor > 100) { // 取值 [0, 100]，大于100当作100，返回最后一个
            factor = 100;
        } else if (factor < 0) { // 小于0当作0，返回第一个
            factor = 0;
        }

        int first = 0; // 首位元素索引
        int last = sizes.size() - 1; // 末位元素索引
        int each = first;
        if (factor != 0) { // 因子为 0 时取首位
            // Maps the factor to a 1-based rank by ceiling and then back to an index. With 5 sizes
            // and factor 50, ceil(50*5/100F) = ceil(2.5) = 3, giving index 2; factor 100 gives
            // ceil(5)-1 = 4, the last. Factor 0 is handled above because ceil(0)-1 would be -1.
            each = first + (int) Math.ceil(factor * (last - first + 1) / 100F) - 1;
        }
        return sizes.get(each);
    }

    /**
     * 挑选尺寸
     *
     * @param sizes         尺寸列表
     * @param limitFactor   位置因子，取值 [0, 100]
     * @param defaultResult 默认值，当没有符合要求的size时返回次默认值
     * @param <Size>        尺寸模型，见 {@link com.renvozo.library.camera.MTCamera.q}
     * @return 筛选器集合对尺寸列表筛选处理后，依据因子{@code limitFactor}从结果里取出的尺寸；没有结果时返回{@code defaultResult}
     */
    @Nullable
    public <Size extends MTCamera.q> Size pick(List<Size> sizes, int limitFactor, @Nullable Size defaultResult) {
        // Filtering happens before picking, so the factor indexes into the surviving list, not the
        // original one.
        List<Size> results = filter(sizes);
        if (results == null) {
            return defaultResult;
        }

        if (results.isEmpty()) {
            return defaultResult;
        }

        // The list is non-empty here, so null comes back only if the chosen element itself is
        // null.
        Size result = pickAtPercent(results, limitFactor);
        if (result != null) {
            return result;
        }

        return defaultResult;
    }

    /**
     * 过滤一个列表的尺寸
     *
     * @param sizes         尺寸列表
     * @param <Size>        尺寸模型，见 {@link com.renvozo.library.camera.MTCamera.q}
     */
    @Nullable
    public <Size extends MTCamera.q> List<Size> filter(List<Size> sizes) {
        if (sizes == null) {
            return null;
        }

        if (sizes.isEmpty()) {
            return null;
        }


        // Each filter sees only what the previous one kept; stopping at the first empty result
        // means no later filter ever receives an empty list.
        for (int i = 0; i < filters.size(); ++i) {
            sizes = filters.get(i).filter(sizes);
            if (sizes == null || sizes.isEmpty()) {
                return null;
            }
        }
        // With no filters registered, the caller's own list object is returned as it came in.
        return sizes;
    }

    /**
     * 添加一个筛选器
     *
     * @param filter 筛选器
     */
    public void addFilter(SizeFilter filter)
    {
        // Registration order is the order the filters run in; nothing here removes a filter.
        filters.add(filter);
    }

    /**
     * Bounds b against width and c against height for every size; the constructor takes height
     * before width.
     */
    public static class SizeLimitFilter implements SizeFilter
    {
        private int height;
        private int width;
        private int mode;

        public SizeLimitFilter(int height, int width, int mode)
        {
            this.height = height;
            this.width = width;
            this.mode = mode;
        }

        @Override
        public <Size extends MTCamera.q> List<Size> filter(List<Size> sizes)
        {

            List<Size> result = new ArrayList<>();
            for (Size size : sizes)
            {
                // mode 为 0 时保留不小于限制的尺寸，否则保留不大于限制的尺寸
                if (mode == 0 ? size.b >= width && size.c >= height : size.b <= width && size.c <= height)
                {
                    result.add(size);
                }
            }
            Logger3.debug("MTCameraSizePicker", "SizeLimitFilter match results: " + result);
            return result;
        }
    }

    /**
     * Tries the target ratios in the order given and returns the matches for the first target that
     * has any, so one result never mixes sizes matched to different targets.
     */
    public static class AspectRatioFilter implements SizeFilter
    {
        protected MatchMode mode;
        protected float     tolerance;
        protected float[]   ratios;

        public AspectRatioFilter(float...ratios)
        {
            // Exact match first, then within 0.05 of the target if nothing matched exactly.
            this(MatchMode.EXACT_FUZZY, 0.05F, ratios);
        }

        public AspectRatioFilter(MatchMode mode, float tolerance, float...ratios)
        {
            this.mode = mode;
            this.tolerance = tolerance;
            this.ratios = ratios;
        }

        private boolean isRatioClose(float ratio, float origin, float tolerance)
        {
            return Math.abs(ratio - origin) <= tolerance;
        }

        @Override
        public <Size extends MTCamera.q> List<Size> filter(List<Size> sizes)
        {
            List<Size> result = new ArrayList<>();

            // No targets means nothing matches; the empty list makes the picker return its
            // default.
            if (ratios == null)
            {
                return result;
            }

            for (float origin : ratios)
            {
                if (mode == MatchMode.EXACT || mode == MatchMode.EXACT_FUZZY)
                {
                    for (Size size : sizes)
                    {
                        // Tolerance 0 demands float equality: 1440/1080 and 1280/960 both give
                        // 1.3333334F and so equal a target written as 4F/3F.
                        if (isRatioClose((float)size.b / (float)size.c, origin, 0))
                        {
                            result.add(size);
                        }
                    }
                    Logger3.debug("MTCameraSizePicker", "AspectRatioFilter exact match results: " + result);
                }

                if (mode == MatchMode.FUZZY || mode == MatchMode.EXACT_FUZZY)
                {
                    // The fuzzy pass runs only when this target had no exact hit, so under
                    // EXACT_FUZZY exact matches are never mixed with near ones.
                    if (result.isEmpty())
                    {
                        for (Size size : sizes)
                        {
                            // For a target of 16F/9F (1.7778), a size of 1280x736 gives 1.7391,
                            // which is 0.0386 away and passes at tolerance 0.05; 2160x1080 gives
                            // 2.0 and does not.
                            if (isRatioClose((float)size.b / (float)size.c, origin, tolerance))
                            {
                                result.add(size);
                            }
                        }
                    }
                    Logger3.debug("MTCameraSizePicker", "AspectRatioFilter fuzzy match results: " + result);
                }

                if (!result.isEmpty())
                {
                    break;
                }
            }

            return result;
        }

        public enum MatchMode
        {
            EXACT,
            FUZZY,
            EXACT_FUZZY
        }
    }


    /**
     * The picker hands each filter a non-empty list; returning null or an empty list makes it stop
     * and report no match.
     */
    public interface SizeFilter
    {
        <Size extends MTCamera.q> List<Size> filter(List<Size> size);
    }
}
