/*
 * Passes a completed result to the attached browser activity as onPreloadComplete, ignoring the
 * result object; setActivity swaps the target, and a null target drops the call.
 */
package com.lorvirel.playerprolegacy;

final class ActivityRefreshListener implements ResultCallback
{
    private MusicBrowserActivity activity;

    public ActivityRefreshListener(MusicBrowserActivity a)
    {
        activity = a;
    }

    public void setActivity(MusicBrowserActivity a)
    {
        activity = a;
        return;
    }
    
    @Override
    public void onResult(Object obj)
    {
        if (activity != null)
        {
            activity.onPreloadComplete();
        }
        return;
    }
}
