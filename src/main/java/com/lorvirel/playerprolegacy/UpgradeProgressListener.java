/*
 * Relays upgrade task progress and completion to the attached browser activity, which setActivity
 * swaps or clears. The last progress value is kept for getProgress, but only while an activity is
 * attached.
 */
package com.lorvirel.playerprolegacy;

final class UpgradeProgressListener implements ArtworkUpdateListener
{
    private MusicBrowserActivity activity;
    private int progress;

    public UpgradeProgressListener(MusicBrowserActivity a)
    {
        activity = a;
        progress = 0;
        return;
    }

    public int getProgress()
    {
        return progress;
    }
    
    public void setActivity(MusicBrowserActivity a)
    {
        activity = a;
        return;
    }
    
    @Override
    public void onComplete(Object obj)
    {
        if (activity != null)
        {
            activity.onUpgradeComplete();
        }
        return;
    }

    @Override
    public void onProgress(Object aobj[])
    {
        // Progress arrives as an Integer array with the percent at index 0.
        Integer ainteger[] = (Integer[])aobj;
        if (activity != null)
        {
            progress = ainteger[0].intValue();
            activity.showUpgradeProgress(ainteger[0].intValue());
        }
        return;
    }
}
