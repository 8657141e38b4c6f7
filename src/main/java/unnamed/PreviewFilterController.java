/*
 * Queues filters and pushes them onto an MTMVTimeLine as native shaders once a timeline is
 * available and the component can be edited. Until then, addFilter only stores each filter with
 * its raw range. onApplyEditInfo captures the timeline and pushes every stored filter. Each pushed
 * filter keeps the shader pointers returned by the timeline, and clearFilters uses them to remove
 * the shaders.
 */
package unnamed;

import com.renvozo.core.mvFilterEffect.MvFilterEffectJNI;
import com.renvozo.core.mvFilterEffect.MvFilterParameterJNI;
import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PreviewFilterController extends AbsEditorComponent<UnifiedFilterEditorModel> {
    private MTMVTimeLine timeline;
    /**
     * Holds both pending filters and filters already on the timeline; subclasses read and re-stamp
     * it.
     */
    protected List<UnifiedFilterInfo> filters = new LinkedList<>();

    public PreviewFilterController() {
        super(new UnifiedFilterEditorModel());
    }

    /**
     * The raw range is written into filterInfo before any branch, so a queued filter keeps it for
     * the later push in onApplyEditInfo.
     */
    public void addFilter(UnifiedFilterInfo filterInfo, long rawStartPos, long rawDuration) {
        PlayerLog2.info("UnifiedFilterEditor", "addFilter");
        if (filterInfo == null) {
            PlayerLog2.warn("UnifiedFilterEditor", "param filterInfo is null when addFilter()");
            return;
        }
        filterInfo.setRawStartPos(rawStartPos);
        filterInfo.setRawDuration(rawDuration);
        // With no timeline yet, or while not editable, the filter is only queued.
        if (this.timeline == null || !isEditable()) {
            this.filters.add(filterInfo);
            PlayerLog2.info("UnifiedFilterEditor", "Filter not applied now, will be applied when timeline ready");
        } else if (addFilterToTimeline(filterInfo, rawStartPos, rawDuration)) {
            this.filters.add(filterInfo);
        }
    }

    /**
     * Empties the list in every case; shaders are removed from the timeline only when one is set
     * and editing is allowed.
     */
    public void clearFilters() {
        PlayerLog2.info("UnifiedFilterEditor", "removeAllFilter");
        if (this.timeline == null || !isEditable()) {
            this.filters.clear();
            return;
        }
        // Every shader pointer of every filter is removed one at a time; filters without pointers
        // are skipped.
        for (UnifiedFilterInfo filter : this.filters) {
            List<Long> shaderPtrs = filter.getShaderPointers();
            if (shaderPtrs != null && shaderPtrs.size() > 0) {
                for (Long ptr : shaderPtrs) {
                    removeFilterByPointer(ptr.longValue());
                }
            }
        }
        this.filters.clear();
    }

    @Override // unnamed.AbsEditorComponent
    protected void onApplyEditInfo() {
        // The parent runs first; the rest happens only while the component is editable.
        super.onApplyEditInfo();
        if (!isEditable()) {
            return;
        }
        // The timeline is taken from the timeline editor here; with no timeline editor, nothing is
        // pushed and the field keeps its old value.
        if (getEditor().getTimeLineEditor() != null) {
            this.timeline = getEditor().getTimeLineEditor().getTimeLine();
            for (UnifiedFilterInfo filter : this.filters) {
                // A failed push is only logged; the filter stays in the list.
                if (!addFilterToTimeline(filter, filter.getRawStartPos(), filter.getRawDuration())) {
                    PlayerLog2.warn("UnifiedFilterEditor", "onApplyEditInfo：add filter failed");
                }
            }
        }
    }

    /**
     * Builds the native filter parameters from the filter's plist path and directory, filter and
     * child ids and dark-corner flag, and registers them to get one or more shader ids. It returns
     * false, with nothing pushed, when no id comes back.
     */
    private boolean addFilterToTimeline(UnifiedFilterInfo filterInfo, long rawStartPos, long rawDuration) {
        PlayerLog2.info("UnifiedFilterEditor", "addFilterInternal");
        MvFilterParameterJNI mvFilterParam = new MvFilterParameterJNI();
        mvFilterParam.setMvFilterMaterialsPath(filterInfo.getPlistFilePath(), filterInfo.getPlistDir());
        mvFilterParam.setMvFilterFilterID(filterInfo.getFilterId(), filterInfo.getChildId());
        mvFilterParam.setMvFilterDark(filterInfo.isEnableDarkCorner());
        int[] filterIds = MvFilterEffectJNI.registerShaderParamWithFilterModel(mvFilterParam);
        if (filterIds == null || filterIds.length <= 0) {
            PlayerLog2.warn("UnifiedFilterEditor", "can't register shader id,check if the plistDir exists");
            return false;
        }
        // An existing pointer list is cleared and reused, so a pushed filter records only its
        // latest shaders.
        List<Long> shaderPointers = filterInfo.getShaderPointers();
        if (shaderPointers == null) {
            shaderPointers = new ArrayList<>();
        } else {
            shaderPointers.clear();
        }
        for (int i = 0; i < filterIds.length; i++) {
            // Each shader id gets the next level up; for example, base level 5 with three ids uses
            // levels 5, 6 and 7.
            int level = filterInfo.getFilterLevel() + i;
            long shaderPtr = pushShader(filterIds[i], level, rawStartPos, rawDuration, filterInfo.getPercent());
            shaderPointers.add(Long.valueOf(shaderPtr));
            PlayerLog2.info("UnifiedFilterEditor", "add filter to timeline filterId=" + filterIds[i] + "--shaderPrt=" + shaderPtr + "--filterLevel=" + level);
        }
        filterInfo.setShaderPointers(shaderPointers);
        return true;
    }

    /**
     * Converts the raw start and duration to speed-adjusted track time before pushing, and returns
     * the timeline's pointer for the new shader.
     */
    private long pushShader(int filterId, int filterLevel, long rawStartPos, long rawDuration, float percent) {
        long startTrackTime = getTimeConverter().getSpeedTime(rawStartPos);
        long durationTrackTime = getTimeConverter().getSpeedDuration(rawStartPos, rawDuration);
        return this.timeline.pushShaderApplyList(filterId, filterLevel, startTrackTime, durationTrackTime, percent);
    }

    /**
     * Needs a timeline, so callers use it only when one is set.
     */
    private void removeFilterByPointer(long shaderPtr) {
        PlayerLog2.info("UnifiedFilterEditor", "removeFilterByPointer");
        this.timeline.removeShaderFromApplyList(shaderPtr);
    }
}
