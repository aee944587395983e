/*
 * Shows a chat group's members as avatars with names. Items of type 1 or 2 get only a fixed image
 * (jia or jian) and no name. Delete marks appear on members only while delete mode is on, and
 * never on the member whose first memberList entry equals the id given to setSelfId.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.ChatGroupUserBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class ChatRoleAdapter(data: List<ChatGroupUserBean>?) :
    BaseQuickAdapter<ChatGroupUserBean, BaseViewHolder>(R.layout.item_chat_room, data as MutableList<ChatGroupUserBean>?) {


    /**
     * Toggled through changeDelete, which also redraws every row.
     */
    var mIsDelete: Boolean = false
    var mSelfId = 0
    override fun convert(holder: BaseViewHolder, item: ChatGroupUserBean) {
        item.let {
            when (it.type) {
                1 -> {
                    holder.setImageResource(R.id.user_img, R.drawable.jia)
                }
                2 -> {
                    holder.setImageResource(R.id.user_img, R.drawable.jian)
                }
                else -> {
                    holder.setText(R.id.user_name, it.name)
                    GlideUtils.showImageView(
                        context, R.mipmap.ic_default_head, it.avatar,
                        holder.getView(R.id.user_img)
                    )
                    // memberList must hold at least one entry. Its first entry is compared as a
                    // string with mSelfId.
                    if(item.memberList[0]==mSelfId.toString()){
                        holder.setGone(R.id.delete_img, true)
                    }else{
                        holder.setGone(R.id.delete_img, !mIsDelete)
                    }
                }
            }

        }
    }

    /**
     * This does not redraw, so it must be called before the rows are bound to take effect.
     */
    fun setSelfId(selfId: Int) {
        mSelfId = selfId
    }

    fun changeDelete(isDelete: Boolean) {
        this.mIsDelete = isDelete
        notifyDataSetChanged()
    }

}
