package com.garrono.tssps.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class BaseFragemnt extends Fragment {
}
