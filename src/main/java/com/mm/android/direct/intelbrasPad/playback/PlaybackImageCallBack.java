/*
 * Callbacks through which a picture-playback source sends pictures, time slices, progress, errors,
 * play state and completion back to its view.
 */
package com.mm.android.direct.intelbrasPad.playback;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;

public interface PlaybackImageCallBack {
    
    void showPicture(String path);
    
    void notifyError(int type, int code);
    
    void setProgressTime(ArrayList<Pair<Calendar, Calendar>> slices);
    
    void startShowPicture();
    
    void changeProgress(int index, Calendar curTime);
    
    void onFinish();
    
    void onplayStateChange(boolean isPlay);
}
