package com.mm.android.direct.intelbrasPad.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.mm.android.direct.intelbrasPad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadConfigListFragmentTest {

    @After
    public void logOut() {
        RemoteConfig.logOut();
    }

    @Test
    public void menuShowsWhatTheRecorderSupports() {
        PadConfigListFragment menu = RemoteConfig.open();
        System.out.println(RemoteConfig.titles(menu));
    }
}
