package com.garrono.tssps.activity;

public class InvitingFriendsActivity extends BaseActivity {
}
