package com.jaldara.gamehelper.kkstart;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KKGamerActivityTest {
    @Test
    public void opensWithItsLayout() {
        KKGamerActivity activity = Robolectric.buildActivity(KKGamerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(LayoutInflater.from(activity).inflate(R.layout.k_kkgamer, null).getClass(),
                content.getChildAt(0).getClass());
    }
}
