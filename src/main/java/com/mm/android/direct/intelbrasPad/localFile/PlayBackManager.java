/*
 * Abstract contract for a playback source: a name, a Camera, an opaque data object to set and read
 * back, and time slices as Calendar begin/end pairs.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.util.Pair;

import com.mm.pc.camera.Camera;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class PlayBackManager{
	public abstract String getName();
	
	public abstract Camera getCamera();
	
	public abstract void setData(Object vo);
	
	public abstract Object getData();
	
	public abstract ArrayList<Pair<Calendar, Calendar>> getTimeSlices();
}
