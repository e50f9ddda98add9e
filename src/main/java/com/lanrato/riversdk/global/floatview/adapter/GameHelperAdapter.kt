/*
 * Binds a list of menu entries into RecyclerView rows, each showing a localized name, an optional
 * red dot and a remotely loaded icon, and passes taps to an optional listener. onCreateViewHolder
 * inflates a layout found by name, GameHelperHolder looks up its three views by name, and
 * onBindViewHolder fills them from the entry at the holder's position.
 */
package com.lanrato.riversdk.global.floatview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener

class GameHelperAdapter(
    private val context: Context,
    private val data: List<MenuFunctionInfo>,
    private val listener: OnItemClickListener<MenuFunctionInfo>?
) : RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(gameHelperHolder: GameHelperHolder, position: Int) {
        gameHelperHolder.adapterPosition.let {
            val info = data[it]
            //默认设置
            gameHelperHolder.tvFunctionName.text = info.FUNCTION_LANG_NAME_CHOOSE
            val map = info.FUNCTION_LANG_NAME
            map?.let {
                val language = map[UserInformation.getInstance().appLanguage]
                if (StringVerifyUtil.isNotEmpty(language)) {
                    gameHelperHolder.tvFunctionName.text = language
                }

            }
            // Only the exact string "1" shows the dot; any other value, including null, uses GONE
            // so the dot takes no space.
            gameHelperHolder.ivRedPoint.visibility = if ("1".equals(info.HAS_RED_POINT)) View.VISIBLE else View.GONE

            // The icon is requested only when the URL is non-empty, and the item background
            // drawable is shown while Glide loads it.
            if (StringVerifyUtil.isNotEmpty(info.FUNCTION_ICON)) {
                val drawable = context.resources.getDrawable(ResourceUtils.getDrawableId(context, "g1_sdk_game_helper_item_bg"))
                Glide.with(context)
                    .load(info.FUNCTION_ICON)
                    .apply(RequestOptions().placeholder(drawable))
                    .into(gameHelperHolder.ivFunctionLogo)
            } else {
                Glide.with(context).clear(gameHelperHolder.ivFunctionLogo)
                gameHelperHolder.ivFunctionLogo.setImageDrawable(null)
            }

            // The tap passes the holder's position at click time, not the position from when the
            // row was bound.
            listener?.let {listener->
                gameHelperHolder.itemView.setOnClickListener {
                    listener.onItemClick(gameHelperHolder.itemView,info, gameHelperHolder.adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GameHelperHolder {
        return GameHelperHolder(context,LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"g1_sdk_game_helper_item"), viewGroup, false))
    }

    /**
     * Resource ids are looked up by name through ResourceUtils rather than through generated R
     * constants.
     */
    class GameHelperHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFunctionName: TextView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"))
        var ivFunctionLogo: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"))
        var ivRedPoint: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"))
    }
}
