package com.garrono.tssps.activity;

public class VehicleAddedActivity extends BaseActivity {
}
