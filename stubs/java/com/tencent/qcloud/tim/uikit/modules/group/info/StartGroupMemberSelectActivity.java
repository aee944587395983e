// Stand-in for TUIKit: picks a member of the group (extra "groupInfo") to mention; answers resultCode 3 with "user_id_select" and "user_namecard_select".
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends Activity {
    private final List<String> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ids.add(V2TIMGroupAtInfo.AT_ALL_TAG);
        names.add("所有人");
        load(((GroupInfo) getIntent().getSerializableExtra("groupInfo")).getId(), 0);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(3, new Intent().putExtra("user_id_select", ids.get(position)).putExtra("user_namecard_select", names.get(position)));
            finish();
        });
        setContentView(list);
    }

    private void load(String groupID, long seq) {
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, 0, seq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                for (V2TIMGroupMemberFullInfo m : result.getMemberInfoList()) {
                    if (m.getUserID().equals(V2TIMManager.getInstance().getLoginUser())) continue;
                    ids.add(m.getUserID());
                    names.add(m.getNickName() != null ? m.getNickName() : m.getUserID());
                }
                if (result.getNextSeq() != 0) load(groupID, result.getNextSeq());
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }
}
