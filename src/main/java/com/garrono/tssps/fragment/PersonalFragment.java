package com.garrono.tssps.fragment;

public class PersonalFragment extends BaseFragemnt {
}
