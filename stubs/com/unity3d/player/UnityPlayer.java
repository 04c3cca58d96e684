// Stand-in for the Unity engine's player, which is not rebuilt here: it holds only the static
// currentActivity that ServiceManager reads. The host (Unity, or an example or test) sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
