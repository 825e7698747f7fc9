package com.garrono.tssps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.utils.PublicWay;

/**
 * 邀请好友：显示自己的邀请码，进入已邀请好友列表
 */
public class InvitingFriendsActivity extends BaseActivity implements View.OnClickListener {

    private TextView invitationcode_textview, invitinglist_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviting_friends);
        PublicWay.activityList.add(this);
        invitationcode_textview = (TextView) findViewById(R.id.invitationcode_textview);
        invitinglist_textview = (TextView) findViewById(R.id.invitinglist_textview);
        // 登录时保存的邀请码
        invitationcode_textview.setText("我的邀请码：" + getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("invitationCode", ""));
        invitinglist_textview.setOnClickListener(this);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("邀请好友");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitinglist_textview: //已邀请好友
                Intent intent = new Intent(this, InvitingListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
