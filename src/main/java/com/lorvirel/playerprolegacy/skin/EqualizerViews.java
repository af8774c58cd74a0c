/*
 * An immutable bundle of view ids that the constructor copies straight from its arguments. The
 * parameters are named differently from the fields they fill, so the mapping matters. For example,
 * preampId fills masterSliderId, virtualizerId fills strengthSliderId and enveffectId fills
 * virtualizerNameId. Likewise bandIds fills bandSliderFrameIds, spaceIds fills bandButtonFrameIds
 * and iconIds fills bandButtonIds.
 */
package com.lorvirel.playerprolegacy.skin;

/**
 * Ids of the effects screen's views, from the built-in layouts or a skin's. An id of 0 stands
 * for a view the layout lacks. The arrays hold one id per band, ten bands.
 */
public final class EqualizerViews
{
	public final int equalizerTitleId;
	public final int masterSliderId;
	public final int resetBandId;
	public final int presetLabelId;
	public final int presetsTextId;
	public final int presetMenuId;
	public final int resetBandsId;
	public final int editPresetId;
	public final int savePresetId;
	public final int enabledToggleId;
	public final int strengthSliderId;
	public final int virtualizerTitleId;
	public final int virtualizerNameId;
	public final int enveffectTitleId;
	public final int bassBoostKnobId;
	public final int bassBoostTitleId;
	public final int volumeBoostKnobId;
	public final int volumeBoostTitleId;
	/** The frame of a band (eq_bandN), hidden with the band. */
	public final int[] bandSliderFrameIds;
	public final int[] minLabelIds;
	public final int[] maxLabelIds;
	public final int[] centerLabelIds;
	public final int[] bandFreqLabelIds;
	/** A skin's spacer beside a band (eq_bandN_space), hidden with the band. */
	public final int[] bandButtonFrameIds;
	public final int[] bandButtonIds;
	public final int[] bandSliderIds;

	/**
	 * The arguments are taken by position and most are plain ints, so swapping two ids still
	 * compiles; each one lands only in the field assigned from it below.
	 */
	public EqualizerViews(int titleId, int preampId, int preampResetId, int presetsSpinnerId,
			int presetsSpinnerTitleId, int menuId, int resetId, int editId, int saveId,
			int enabledId, int virtualizerId, int virtualizerTitleId, int enveffectId,
			int enveffectTitleId, int bassboostId, int bassboostTitleId, int volumeboostId,
			int volumeboostTitleId, int[] bandIds, int[] minIds, int[] maxIds, int[] centerIds,
			int[] freqIds, int[] spaceIds, int[] iconIds, int[] seekbarIds)
	{
		equalizerTitleId = titleId;
		masterSliderId = preampId;
		resetBandId = preampResetId;
		presetLabelId = presetsSpinnerId;
		presetsTextId = presetsSpinnerTitleId;
		presetMenuId = menuId;
		resetBandsId = resetId;
		editPresetId = editId;
		savePresetId = saveId;
		enabledToggleId = enabledId;
		strengthSliderId = virtualizerId;
		this.virtualizerTitleId = virtualizerTitleId;
		virtualizerNameId = enveffectId;
		this.enveffectTitleId = enveffectTitleId;
		bassBoostKnobId = bassboostId;
		bassBoostTitleId = bassboostTitleId;
		volumeBoostKnobId = volumeboostId;
		volumeBoostTitleId = volumeboostTitleId;
		// The arrays are stored as given, not copied, so a later change to one of them shows here
		// too; final fixes only which array is held.
		bandSliderFrameIds = bandIds;
		minLabelIds = minIds;
		maxLabelIds = maxIds;
		centerLabelIds = centerIds;
		bandFreqLabelIds = freqIds;
		bandButtonFrameIds = spaceIds;
		bandButtonIds = iconIds;
		bandSliderIds = seekbarIds;
	}
}
