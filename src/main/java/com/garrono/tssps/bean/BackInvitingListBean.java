package com.garrono.tssps.bean;

import java.util.List;

public class BackInvitingListBean extends RespPageBean {

    private List<InvitingList> invitingList;

    public List<InvitingList> getInvitingList() {
        return invitingList;
    }

    public void setInvitingList(List<InvitingList> invitingList) {
        this.invitingList = invitingList;
    }
}
