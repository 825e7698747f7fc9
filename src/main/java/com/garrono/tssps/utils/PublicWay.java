package com.garrono.tssps.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every opened activity adds itself here, so that all of them can be finished at once.
 */
public class PublicWay {
    public static List<Activity> activityList = new ArrayList<>();
}
